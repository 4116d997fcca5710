/*
 * Holds the old password and the new one as two strings.
 */
package com.dorneria.app.utils.https.body

class FixPasswordBody(
    var old_password:String,
    var password:String
)
