package com.dorneria.app.utils.https.body

/**
 * 出价记录，page 从 0 起
 */
data class BidListBody(
    var equipment_id: Int,
    var page: Int,
    var page_size: Int
)
