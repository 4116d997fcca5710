/*
 * Holds a recommended item's id, title, price as a string, and image.
 */
package com.dorneria.app.utils.https.response

data class SecondHandInfoRecommend(
    var id: Int,
    var title: String,
    var price: String,
    var image: String
)
