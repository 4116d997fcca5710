/*
 * Holds one manufacturer entry in mutable fields, with a selection flag and a total.
 */
package com.dorneria.app.utils.https.response

data class Manufacturer(
    var id: Int,
    var name: String,
    var type: String,
    var isSelected: Boolean,
    var total:Int)
