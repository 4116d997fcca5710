/*
 * Wraps a single title string in one mutable property.
 */
package com.dorneria.app.utils.https.body

class JobBody(
    var title: String
)
