package com.dorneria.app.utils.https.response

/**
 * Holds the list of bid items together with the count, wanted and pv integers.
 */
data class BidListData(
    var list: MutableList<BidListItem>,
    var count: Int,
    var wanted: Int,
    var pv: Int
)
