package com.dorneria.app.utils.https.body

/**
 * 资讯列表，page 从 0 起
 */
data class NewsListBody(
    var category_id: Int,
    var page: Int,
    var page_size: Int
)
