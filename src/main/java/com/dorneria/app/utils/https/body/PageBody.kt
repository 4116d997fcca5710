package com.dorneria.app.utils.https.body

/**
 * 分页，page 从 0 起
 */
data class PageBody(
    var page: Int,
    var page_size: Int
)
