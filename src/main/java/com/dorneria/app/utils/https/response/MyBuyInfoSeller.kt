/*
 * Holds the seller name and avatar string that a buy-info response nests.
 */
package com.dorneria.app.utils.https.response

data class MyBuyInfoSeller(
    var name: String,
    var avatar: String

)
