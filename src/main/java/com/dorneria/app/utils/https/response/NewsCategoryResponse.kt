/*
 * Groups an integer id with a title and a subtitle in one mutable record.
 */
package com.dorneria.app.utils.https.response

data class NewsCategoryResponse(
    var id: Int,
    var title: String,
    var subtitle: String
)
