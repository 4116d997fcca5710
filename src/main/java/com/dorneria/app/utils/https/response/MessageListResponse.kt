/*
 * Holds one message entry; its read state is stored as an Int, not a Boolean.
 */
package com.dorneria.app.utils.https.response

data class MessageListResponse(
    var id: Int,
    var date: String,
    var title: String,
    var description: String,
    var is_read:Int
)
