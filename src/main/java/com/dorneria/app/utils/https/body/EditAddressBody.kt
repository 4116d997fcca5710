/*
 * Repeats the AddAddressBody fields in the same order and adds a leading id.
 */
package com.dorneria.app.utils.https.body

class EditAddressBody (
    var id: Int,
    var name: String,
    var mobile: String,
    var area_id: Int,
    var address: String,
    var is_default: Int
)
