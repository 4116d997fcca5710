/*
 * Holds the same listing fields as the add body, with an id placed first. The constructor copies
 * all twelve arguments, so every default is replaced.
 */
package com.dorneria.app.utils.https.body

class PublishEditBody {
    var id: Int = 0
    var description: String
    var images: String
    var location_id: Int = 0
    var location_name: String
    var note: String
    var brand_id: Int = 0
    var is_second_hand: Int = 0 //（0 缺省）（1 二手）
    var category_id: Int = 0
    var price_start: String
    var shipping_price: String
    var price_original: String

    constructor(
        id: Int,
        description: String,
        images: String,
        location_id: Int,
        location_name: String,
        note: String,
        brand_id: Int,
        is_second_hand: Int,
        category_id: Int,
        price_start: String,
        shipping_price: String,
        price_original: String
    ) {
        // An id of 0 equals the field's default, so an unset id cannot be told apart from one
        // passed as 0.
        this.id = id
        this.description = description
        this.images = images
        this.location_id = location_id
        this.location_name = location_name
        this.note = note
        this.brand_id = brand_id
        this.is_second_hand = is_second_hand
        this.category_id = category_id
        // Price strings such as "12.50" are stored exactly as given, with no conversion.
        this.price_start = price_start
        this.shipping_price = shipping_price
        this.price_original = price_original
    }
}
