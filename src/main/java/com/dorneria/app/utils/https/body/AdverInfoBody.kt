package com.dorneria.app.utils.https.body

/**
 * 广告位或供应商的id
 */
data class AdverInfoBody(
    var id: Int
)
