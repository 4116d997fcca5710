/*
 * Keeps one entry's title, date and points, all stored as strings.
 */
package com.dorneria.app.utils.https.response

data class PointList(
    var title: String,
    var date: String,
    var points: String
)
