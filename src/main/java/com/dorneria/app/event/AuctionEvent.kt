package com.dorneria.app.event

/**
 * Prices are Float; the start and end times stay as unparsed strings.
 */
class AuctionEvent(
    var price_start: Float, //起拍价
    var shipping_price: Float, //运费
    var price_original: Float, //原始价格
    var price_increase: Float, //加价
    var auction_starttime: String, //拍卖开始时间
    var auction_endtime: String, //拍卖结束时间
    var is_auction: Int)
