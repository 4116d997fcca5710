/*
 * Describes one file by its integer id, title, extension string and url.
 */
package com.dorneria.app.utils.https.response

data class Files(
    var id: Int,
    var title: String,
    var extension: String,
    var url: String
)
