/*
 * Holds a Boolean isYes flag plus start and end values kept as strings.
 */
package com.dorneria.app.event

class PriceEvent(
     var isYes:Boolean,
     var start:String,
     var end:String
)
