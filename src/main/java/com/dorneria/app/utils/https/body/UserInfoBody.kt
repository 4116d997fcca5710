package com.dorneria.app.utils.https.body

/**
 * 用户资料
 */
data class UserInfoBody(
    var avatar: String,
    var gender: Int,
    var birthday: String,
    var name: String,
    var address: String,
    var telephone: String,
    var email: String,
    var company: String,
    var description: String,
    var industry: Int,
    var title: String
)
