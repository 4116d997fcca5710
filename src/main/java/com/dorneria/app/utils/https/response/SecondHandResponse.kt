package com.dorneria.app.utils.https.response

/**
 * 设备列表项
 */
data class SecondHandResponse(
    var id: Int,
    var title: String,
    var title_prefix: String,
    var title_prefix_color: String,
    var image: String,
    var location_cn: String,
    var location_en: String,
    var release_time: String,
    var price: String,
    var pv: Int,
    var is_auction: Int,
    var auction_starttime: String,
    var auction_endtime: String,
    var auction_price: String,
    var supplier_id: Int,
    var supplier_name: String,
    var supplier_logo: String
)
