/*
 * Holds an Int id plus text fields; as a plain class it gets no generated equals, hashCode or
 * copy.
 */
package com.dorneria.app.utils.https.response

class WantResponse(
    var id: Int,
    var title: String,
    var title_prefix: String,
    var title_prefix_color: String,
    var price: String,
    var release_time: String,
    var image: String
)
