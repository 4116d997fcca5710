/*
 * Pairs a title with an ordered list of PartItem entries named duration.
 */
package com.dorneria.app.utils.https.response

data class PartObj(
    var title: String,
    var duration: List<PartItem>
)
