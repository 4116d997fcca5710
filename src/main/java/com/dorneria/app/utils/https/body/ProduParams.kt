/*
 * Data class tying one property value, kept as text, to an equipment id and a property id.
 */
package com.dorneria.app.utils.https.body

data class ProduParams(
    var equipment_id: Int,
    var property_id: Int,
    var property_value: String
)
