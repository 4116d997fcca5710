package com.dorneria.app.utils.https.body

/**
 * 删除
 */
data class DelBody(
    var id: Int
)
