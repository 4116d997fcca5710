/*
 * Carries one item's id, title, date, integer hit count, image and two link strings.
 */
package com.dorneria.app.utils.https.response

data class NewsListResponse(
    var id: Int,
    var title: String,
    var date: String,
    var hit: Int,
    var image: String,
    var share_link: String,
    var content_url: String
)
