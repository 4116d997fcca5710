package com.dorneria.app.utils.https.body

/**
 * 昵称
 */
data class NicknameBody(
    var name: String
)
