/*
 * Holds one order's ids, title, image, price, time and status as mutable values.
 */
package com.dorneria.app.utils.https.response

data class MySellResponse(
    var order_id: Int,
    var equipment_id: Int,
    var title: String,
    var image: String,
    var price: String,
    var time: String,
    var status: String
)
