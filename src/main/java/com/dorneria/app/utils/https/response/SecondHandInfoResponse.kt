/*
 * Holds the full detail of one second-hand listing, with the creator, images, properties,
 * recommendations and files nested as typed objects and lists.
 */
package com.dorneria.app.utils.https.response

/**
 * Every property is a non-null var with no default, so each must be given at construction and can
 * be reassigned later.
 */
data class SecondHandInfoResponse(
    var created_user: SecondHandInfoCreatedUser,
    var images: MutableList<SecondHandInfoImage>,
    var title: String,
    var title_prefix: String,
    var title_prefix_color: String,
    var location_cn: String,
    var location_en: String,
    var price: String,
    var release_time: String,
    var number: String,
    var description: String,
    var is_verified: Int,
    var in_stock: Int,
    var is_top: Int,
    var is_released: Int,
    var property: MutableList<SecondHandInfoProperty>,
    var recommends: MutableList<SecondHandInfoRecommend>,
    var in_favorite: Int,
    var pv: Int,
    var location_id: Int,
    var brand_id: Int,
    var brand_name: String,
    var brand_logo: String,
    var note: String,
    var is_second_hand: Int,
    var category_id: Int,
    var category_name: String,
    var price_start: String,
    var shipping_price: String,
    var is_auction: Int,
    var price_original: String,
    var price_increase: String,
    var auction_starttime: String,
    var auction_endtime: String,
    var auction_price: String,
    var share_link: String,
    var files: MutableList<Files>
)
