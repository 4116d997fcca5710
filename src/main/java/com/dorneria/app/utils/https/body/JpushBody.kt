/*
 * Groups a device type, device token and provider as three strings.
 */
package com.dorneria.app.utils.https.body

class JpushBody(
    var device_type: String,
    var device_token: String,
    var provider: String
)
