package com.dorneria.app.utils.https.response

/**
 * Holds the list of X items together with the count, wanted and pv integers.
 */
data class Data(
    var list: MutableList<X>,
    var count: Int,
    var wanted: Int,
    var pv: Int
)
