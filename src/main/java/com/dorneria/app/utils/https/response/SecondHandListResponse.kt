/*
 * Wraps a code, a message, a list of SecondHandResponse entries and a filter.
 */
package com.dorneria.app.utils.https.response

data class SecondHandListResponse(
    var code: Int,
    var message: String,
    var data : List<SecondHandResponse>,
    var filter: Filter
)
