/*
 * Wraps a list of CityData entries in one mutable cities property.
 */
package com.dorneria.app.utils.https.response

data class CityResponse(
    var cities: List<CityData>
)
