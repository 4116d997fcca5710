/*
 * Mutable city record; since isChecked is a constructor property, toggling it changes equality and
 * hash.
 */
package com.dorneria.app.utils.https.response

data class CityData(
    var id: Int,
    var isChecked: Boolean,
    var name: String
)
