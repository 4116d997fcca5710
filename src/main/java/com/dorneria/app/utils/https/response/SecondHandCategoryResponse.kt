/*
 * Holds one category's index, uid, title, an integer selection flag and its child entries.
 */
package com.dorneria.app.utils.https.response

data class SecondHandCategoryResponse(
    var index: Int,
    var uid: Int,
    var title: String,
    var isSelected: Int,
    var children: List<CategoryChild>
)
