/*
 * Holds four mutable values: a type string, an integer id, a name and other text.
 */
package com.dorneria.app.event

class BrandEvent(
    var type:String,
     var id:Int,
     var name:String,
     var other:String
)
