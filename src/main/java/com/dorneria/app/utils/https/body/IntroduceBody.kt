/*
 * Wraps one description string in a single mutable property.
 */
package com.dorneria.app.utils.https.body

class IntroduceBody(
    var description: String
)
