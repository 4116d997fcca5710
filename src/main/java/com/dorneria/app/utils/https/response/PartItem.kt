/*
 * Pairs a string id with a name, and equality compares both fields.
 */
package com.dorneria.app.utils.https.response

data class PartItem(
    var id: String,
    var name: String
)
