/*
 * Declares an open class with no properties, so subclasses inherit nothing from it.
 */
package com.dorneria.app.utils.https.body

open class BaseBody(
)
