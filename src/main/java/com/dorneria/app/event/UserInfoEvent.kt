/*
 * Declares a class with no fields or members, so instances differ only by identity.
 */
package com.dorneria.app.event

class UserInfoEvent
