package com.dorneria.app.utils.https.body

/**
 * 订单或地址的id
 */
data class IdBody(
    var id: Int
)
