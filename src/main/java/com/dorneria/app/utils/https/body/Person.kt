/*
 * Declares a class with no properties, methods or body.
 */
package com.dorneria.app.utils.https.body

class Person
