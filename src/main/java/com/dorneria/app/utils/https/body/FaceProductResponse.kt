/*
 * Pairs a code and message with a list of FaceProduct entries.
 */
package com.dorneria.app.utils.https.body

class FaceProductResponse (
    val code: Int,
    val message: String,
    var data:List<FaceProduct>
)
