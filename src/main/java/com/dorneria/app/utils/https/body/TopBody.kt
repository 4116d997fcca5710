package com.dorneria.app.utils.https.body

/**
 * 置顶或上下架：status 是目标值
 */
data class TopBody(
    var id: Int,
    var status: Int
)
