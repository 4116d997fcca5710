/*
 * Declares a class with no fields, so an instance carries only its type.
 */
package com.dorneria.app.event

class AddressEvent
