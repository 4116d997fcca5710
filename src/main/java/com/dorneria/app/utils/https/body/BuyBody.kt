/*
 * Collects equipment details and contact fields for a purchase request; the class is open, so any
 * subclass inherits all eleven properties.
 */
package com.dorneria.app.utils.https.body

open class BuyBody(
    var equipment_type: Int,
    var is_second_hand: Int,
    var brand_id: Int,
    var note: String,
    var product_number: String,
    var product_name: String,
    var contact_name: String,
    var contact_gender: Int,
    var contact_email: String,
    var contact_mobile: String,
    var contact_telephone: String
)
