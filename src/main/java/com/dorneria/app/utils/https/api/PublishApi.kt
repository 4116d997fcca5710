/*
 * Declares the Retrofit POST calls that add and edit published equipment.
 */
package com.dorneria.app.utils.https.api

import com.dorneria.app.utils.https.body.AuctionAddBody
import com.dorneria.app.utils.https.body.PublishAddBody
import com.dorneria.app.utils.https.body.PublishEditBody
import com.dorneria.app.utils.https.response.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface PublishApi {
    /**
     * Posts an AuctionAddBody to the same add path as the overload below.
     */
    @POST("api/v1/equipment/add")
    fun addEquipment(@Body body: AuctionAddBody):Observable<BaseResponse<Any>>

    /**
     * Kotlin picks this overload or the one above by the argument's static type at compile time.
     */
    @POST("api/v1/equipment/add")
    fun addEquipment(@Body body: PublishAddBody):Observable<BaseResponse<Any>>

    @POST("api/v1/equipment/edit")
    fun editEquipment(@Body body: PublishEditBody):Observable<BaseResponse<Any>>
}
