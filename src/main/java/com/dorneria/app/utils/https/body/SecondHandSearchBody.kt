/*
 * Wraps a single keyword string in a plain class, so instances compare by identity.
 */
package com.dorneria.app.utils.https.body

class SecondHandSearchBody(
    var keyword: String,
)
