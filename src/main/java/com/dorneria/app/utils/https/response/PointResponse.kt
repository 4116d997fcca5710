/*
 * Combines an integer total, a Week value and a list of PointList entries.
 */
package com.dorneria.app.utils.https.response

data class PointResponse(
    var total: Int,
    var week: Week,
    var list: List<PointList>
)
