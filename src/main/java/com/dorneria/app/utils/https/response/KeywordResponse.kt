/*
 * Wraps a mutable list of keyword strings under the field keywords.
 */
package com.dorneria.app.utils.https.response

data class KeywordResponse(
    var keywords: MutableList<String>
)
