/*
 * Groups three CommonData option lists with a plain string list of years.
 */
package com.dorneria.app.utils.https.response

data class CommonResponse(
    var industry: List<CommonData>,
    var equipment_state: List<CommonData>,
    var equipment_status: List<CommonData>,
    var years: List<String>
)
