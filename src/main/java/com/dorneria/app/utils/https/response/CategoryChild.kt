/*
 * Mutable data holder for one category child; isSelected takes part in equals and hashCode.
 */
package com.dorneria.app.utils.https.response

data class CategoryChild(
    var uid: Int,
    var parent: Int,
    var isSelected: Boolean,
    var title: String
)
