/*
 * Mutable data class with one Int field per weekday, monday through sunday.
 */
package com.dorneria.app.utils.https.response

data class Week(
    var monday: Int,
    var tuesday: Int,
    var wednesday: Int,
    var thursday: Int,
    var friday: Int,
    var saturday: Int,
    var sunday: Int
)
