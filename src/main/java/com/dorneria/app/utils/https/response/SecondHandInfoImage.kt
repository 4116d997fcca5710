/*
 * Pairs an image url string with its numeric id.
 */
package com.dorneria.app.utils.https.response

data class SecondHandInfoImage(
    var url: String,
    var id: Int
)
