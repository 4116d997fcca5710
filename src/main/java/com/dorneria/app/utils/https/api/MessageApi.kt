/*
 * Declares the Retrofit POST calls for the message screen: its advertisement banners and the
 * notification list.
 */
package com.dorneria.app.utils.https.api

import com.dorneria.app.utils.https.body.MessageListBody
import com.dorneria.app.utils.https.response.BannerBody
import com.dorneria.app.utils.https.response.BaseResponse
import com.dorneria.app.utils.https.response.MessageListResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Only getMessageList sends a body; both replies are parsed into BaseResponse around a list.
 */
interface MessageApi {

    /**
     * 广告
     */
    @POST("api/v1/ad/message/recommend")
    fun getBanner(): Observable<BaseResponse<List<BannerBody>>>

    /**
     * 通知消息列表
     */
    @POST("api/v1/notification/list")
    fun getMessageList(@Body body: MessageListBody): Observable<BaseResponse<List<MessageListResponse>>>
}
