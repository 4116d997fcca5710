/*
 * Pairs a type string with a value string, both of which can be reassigned.
 */
package com.dorneria.app.event

class BuyEvent(
    var type:String,
    var value:String
)
