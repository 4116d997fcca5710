/*
 * Groups every detail of one item submission, from price range and origin to contact fields, as
 * mutable properties that must all be supplied up front.
 */
package com.dorneria.app.utils.https.body

/**
 * Declared open, so other classes may inherit these properties and add their own.
 */
open class SellBody(
    var equipment_type: Int,
    var is_second_hand: Int,
    var brand_id: Int,
    var note: String,
    var product_number: String,
    var product_name: String,
    var device_id: String,
    var price_start: Float,
    var price_end: Float,
    var category_id: Int,
    var place_of_origin: String,
    var region_id: String,
    var year: Int,
    var status: Int,
    var description: String,
    var images: String,
    var sn: String,
    var frequency: String,
    var contact_name: String,
    var contact_gender: Int,
    var contact_email: String,
    var contact_mobile: String,
    var contact_telephone: String,
)
