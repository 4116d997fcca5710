/*
 * Address record giving full_address as one string, without area_id or area_text.
 */
package com.dorneria.app.utils.https.response

data class AddressListResponse(
    var id: Int,
    var name: String,
    var mobile: String,
    var full_address: String,
    var is_default: Int
)
