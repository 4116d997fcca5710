package com.dorneria.app.utils.https.response

/**
 * 我的收藏
 */
data class MyCollectionResponse(
    var id:Int,
    var title:String,
    var title_prefix:String,
    var title_prefix_color:String,
    var location_cn:String,
    var location_en:String,
    var price:String,
    var release_time:String,
    var image:String,
    var is_auction:Int,
    var auction_starttime:String,
    var auction_endtime:String,
    var auction_price:String,
    var pv:Int,
    var is_top:Int,
    var is_released:Int,
)
