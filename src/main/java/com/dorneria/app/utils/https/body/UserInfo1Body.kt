/*
 * As a data class, it gets generated equals, hashCode, toString and copy over all ten properties.
 */
package com.dorneria.app.utils.https.body

data class UserInfo1Body(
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
