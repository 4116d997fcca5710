/*
 * Holds the creating user's name, avatar string and numeric id.
 */
package com.dorneria.app.utils.https.response

data class SecondHandInfoCreatedUser(
    var name: String,
    var avatar: String,
    var id: Int
)
