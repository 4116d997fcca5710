/*
 * Groups the values for creating an auction listing; the three prices are strings but
 * price_increase is a Float, and is_second_hand and is_auction are Ints.
 */
package com.dorneria.app.utils.https.body

class AuctionAddBody(
    var description: String,
    var images: String,
    var location_id: Int,
    var location_name: String,
    var brand_id: Int,
    var note: String,
    var is_second_hand: Int,
    var price_start: String,
    var shipping_price: String,
    var price_original: String,
    var price_increase: Float,
    var auction_starttime: String,
    var auction_endtime: String,
    var is_auction: Int
)
