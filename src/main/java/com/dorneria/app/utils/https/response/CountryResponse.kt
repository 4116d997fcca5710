/*
 * Wraps a mutable list of CountryData entries under the field countries.
 */
package com.dorneria.app.utils.https.response

data class CountryResponse(
    var countries: MutableList<CountryData>
)
