/*
 * Holds a titled property with its standard and metric values, both as strings.
 */
package com.dorneria.app.utils.https.response

data class SecondHandInfoProperty(
    var title: String,
    var value_standard: String,
    var value_metric: String
)
