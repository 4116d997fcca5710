/*
 * Carries a type, a phone string and an other string, all mutable.
 */
package com.dorneria.app.event

class PhoneEvent(
    var type:String,
     var phone:String,
     var other:String
)
