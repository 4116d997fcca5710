/*
 * Holds a token and its expires value, both kept as plain strings.
 */
package com.dorneria.app.utils.https.response

data class LoginResponse(
    var token: String,
    var expires: String
)
