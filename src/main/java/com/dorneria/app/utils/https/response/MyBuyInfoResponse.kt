/*
 * Groups a seller, string amounts, a status id with its text, a payment end time and a list of
 * history entries; data-class equality compares the nested seller and the history list too.
 */
package com.dorneria.app.utils.https.response

data class MyBuyInfoResponse(
    var seller: MyBuyInfoSeller,
    var image: String,
    var total_amount: String,
    var shipping_amount: String,
    var status_id: Int,
    var status_text: String,
    var payment_endtime: String,
    var history: List<MyBuyInfoHistory>
)
