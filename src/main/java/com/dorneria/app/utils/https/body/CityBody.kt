/*
 * Wraps a single Int named province in a mutable property.
 */
package com.dorneria.app.utils.https.body

class CityBody(
    var province: Int
)
