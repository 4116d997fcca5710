/*
 * Mutable holder for one user's profile, where id, gender and industry are Int and every other
 * field is a String.
 */
package com.dorneria.app.utils.https.response

data class UserInfoResponse(
    var id: Int,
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
