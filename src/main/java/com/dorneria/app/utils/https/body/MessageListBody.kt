package com.dorneria.app.utils.https.body

/**
 * 通知列表
 */
data class MessageListBody(
    var type: Int,
    var page: Int,
    var page_size: Int
)
