/*
 * Holds one history entry of title, description, date and share link, all as strings.
 */
package com.dorneria.app.utils.https.response

data class MyBuyInfoHistory(
    var title: String,
    var description: String,
    var date: String,
    var share_link: String
)
