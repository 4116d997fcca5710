/*
 * Carries the values for adding an address as plain mutable constructor properties.
 */
package com.dorneria.app.utils.https.body

class AddAddressBody (
    var name: String,
    var mobile: String,
    var area_id: Int,
    var address: String,
    var is_default: Int
)
