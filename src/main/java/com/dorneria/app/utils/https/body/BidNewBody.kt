/*
 * Pairs an equipment_id with a bid price held as a Double.
 */
package com.dorneria.app.utils.https.body

class BidNewBody(
    var equipment_id: Int,
    var price: Double
)
