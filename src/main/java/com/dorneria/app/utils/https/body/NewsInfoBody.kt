package com.dorneria.app.utils.https.body

/**
 * 资讯详情
 */
data class NewsInfoBody(
    var id: Int
)
