/*
 * Declares the Retrofit endpoints behind the user's own area: daily clock-in, points, published
 * equipment, orders bought and sold, favorites and the shipping-address book. Each method is a
 * POST returning a cold RxJava 2 Observable. The request is sent only on subscription, and again
 * on every further subscription, so resubscribing repeats calls such as clockIn or delete. Every
 * reply is parsed into BaseResponse around the named payload, with Any where no typed payload is
 * read. A non-2xx status arrives as an HttpException in onError.
 */
package com.dorneria.app.utils.https.api

import com.dorneria.app.utils.https.body.AddAddressBody
import com.dorneria.app.utils.https.body.DelBody
import com.dorneria.app.utils.https.body.EditAddressBody
import com.dorneria.app.utils.https.body.IdBody
import com.dorneria.app.utils.https.body.MineBody
import com.dorneria.app.utils.https.body.PageBody
import com.dorneria.app.utils.https.body.TopBody
import com.dorneria.app.utils.https.response.AddressInfoResponse
import com.dorneria.app.utils.https.response.AddressListResponse
import com.dorneria.app.utils.https.response.BaseResponse
import com.dorneria.app.utils.https.response.MyBuyInfoResponse
import com.dorneria.app.utils.https.response.MyBuyResponse
import com.dorneria.app.utils.https.response.MyCollectionResponse
import com.dorneria.app.utils.https.response.MySellResponse
import com.dorneria.app.utils.https.response.PointResponse
import com.dorneria.app.utils.https.response.PublishListResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * IdBody is shared by getMyBuyInfo, getAddressInfo and delAddress. TopBody is shared by top and
 * release, which post it to different paths. clockIn, getMyBuy, getMySell, getCollection,
 * getAddress and remind send no body at all. addAddress and editAddress use separate body types
 * for the same address book.
 */
interface MyApi {
    /**
     * api/v1/user/clockIn
     * 签到
     */
    @POST("api/v1/user/clockIn")
    fun clockIn(): Observable<BaseResponse<Any>>

    /**
     * api/v1/user/points
     * 懒币积分
     */
    @POST("api/v1/user/points")
    fun getPoinst(@Body body:PageBody): Observable<BaseResponse<PointResponse>>

    /**
     * api/v1/equipment/mine
     * 我发布的
     */
    @POST("api/v1/equipment/mine")
    fun getMine(@Body body: MineBody): Observable<BaseResponse<List<PublishListResponse>>>
    /**
     * api/v1/order/buy
     * 我的购买
     */
    @POST("api/v1/order/buy")
    fun getMyBuy(): Observable<BaseResponse<List<MyBuyResponse>>>

    /**
     * api/v1/order/detail
     * 我购买的详情
     */
    @POST("api/v1/order/detail")
    fun getMyBuyInfo(@Body body: IdBody): Observable<BaseResponse<MyBuyInfoResponse>>

    /**
     * api/v1/order/sell
     * 我的出售
     */
    @POST("api/v1/order/sell")
    fun getMySell(): Observable<BaseResponse<List<MySellResponse>>>

    /**
     * api/v1/equipment/delete
     * delete
     */
    @POST("api/v1/equipment/delete")
    fun delete(@Body body: DelBody): Observable<BaseResponse<Any>>

    /**
     * api/v1/equipment/top
     * 置顶 // 预购
     */
    @POST("api/v1/equipment/top")
    fun top(@Body body: TopBody): Observable<BaseResponse<Any>>

    /**
     * api/v1/equipment/release
     * 出售
     */
    @POST("api/v1/equipment/release")
    fun release(@Body body: TopBody): Observable<BaseResponse<Any>>

    /**
     * api/v1/equipment/favorite/mine
     * 我的收藏
     */
    @POST("api/v1/equipment/favorite/mine")
    fun getCollection(): Observable<BaseResponse<List<MyCollectionResponse>>>

    /**
     * api/v1/shippingaddress/list
     * 地址列表
     */
    @POST("api/v1/shippingaddress/list")
    fun getAddress() :Observable<BaseResponse<List<AddressListResponse>>>

    /**
     * api/v1/shippingaddress/info
     * 地址详情
     */
    @POST("api/v1/shippingaddress/info")
    fun getAddressInfo(@Body body: IdBody) :Observable<BaseResponse<AddressInfoResponse>>

    /**
     * api/v1/shippingaddress/del
     * *删除地址
     */
    @POST("api/v1/shippingaddress/del")
    fun delAddress(@Body body: IdBody) :Observable<BaseResponse<Any>>

    /**
     * api/v1/shippingaddress/add
     * 添加地址
     */
    @POST("api/v1/shippingaddress/add")
    fun addAddress(@Body body: AddAddressBody) :Observable<BaseResponse<Any>>

    /**
     * api/v1/shippingaddress/edit
     * 编辑地址
     */
    @POST("api/v1/shippingaddress/edit")
    fun editAddress(@Body body: EditAddressBody) :Observable<BaseResponse<Any>>

    /**
     * api/v1/order/remind
     * 催货
     */
    @POST("api/v1/order/remind")
    fun remind():Observable<BaseResponse<Any>>

}
