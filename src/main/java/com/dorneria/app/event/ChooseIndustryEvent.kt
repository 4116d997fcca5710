/*
 * Pairs an integer id with a string v, both of which can be reassigned.
 */
package com.dorneria.app.event

class ChooseIndustryEvent(
     var id:Int,
     var v:String
)
