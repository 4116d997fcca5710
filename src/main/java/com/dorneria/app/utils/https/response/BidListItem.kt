/*
 * Holds one bid entry: the bidding User, two flags and the price as text.
 */
package com.dorneria.app.utils.https.response

data class BidListItem(
    var user: User,
    var isHighest: Boolean,
    var isGet: Boolean,
    var price: String
)
