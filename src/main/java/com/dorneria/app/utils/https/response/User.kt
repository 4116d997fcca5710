package com.dorneria.app.utils.https.response

/**
 * 出价人
 */
data class User(
    var id: Int,
    var name: String,
    var avatar: String
)
