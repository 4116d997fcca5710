/*
 * Same code, message and data shape as BaseResponse, but fixed to BidListData.
 */
package com.dorneria.app.utils.https.response

data class BidListResponse(var code: Int,
                           var message: String,
                           var data: BidListData)
