/*
 * Mutable data class for one address; is_default is typed Int, not Boolean.
 */
package com.dorneria.app.utils.https.response

data class AddressInfoResponse(
    var id: Int,
    var name: String,
    var mobile: String,
    var area_id: Int,
    var address: String,
    var is_default: Int,
    var area_text: String
)
