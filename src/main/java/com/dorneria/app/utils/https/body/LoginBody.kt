package com.dorneria.app.utils.https.body

/**
 * 登录
 */
data class LoginBody(
    var mobile: String,
    var password: String
)
