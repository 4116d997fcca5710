/*
 * Groups three mutable filter lists; custom_category reuses the Manufacturer type alongside
 * manufacturer.
 */
package com.dorneria.app.utils.https.response

data class Filter(
    var manufacturer: MutableList<Manufacturer>,
    var custom_category: MutableList<Manufacturer>,
    var supplier: MutableList<Supplier>
)
