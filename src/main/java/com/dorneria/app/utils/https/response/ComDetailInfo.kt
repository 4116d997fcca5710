/*
 * Flat mutable record of text and number fields plus a hot_keywords list; snake_case names show up
 * in toString and copy parameters.
 */
package com.dorneria.app.utils.https.response

data class ComDetailInfo(
    var id: Int,
    var name: String,
    var image: String,
    var certification: Int,
    var membership_years: Int,
    var follower: Int,
    var subscribed: Int,
    var hot_keywords: List<String>,
    var telephone: String,
    var company_introduction: String,
    var company_information: String,
    var certification_information: String,
    var email: String,
    var city: String
)
