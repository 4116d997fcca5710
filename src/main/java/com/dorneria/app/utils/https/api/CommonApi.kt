/*
 * Declares the Retrofit endpoints for shared reference data: global settings, the country,
 * province, region and city lists, and device registration for push notifications. Each call is a
 * POST whose reply is parsed into BaseResponse around the named payload. With an RxJava 2 call
 * adapter, each method returns a cold Observable, so no request is sent until something
 * subscribes.
 */
package com.dorneria.app.utils.https.api

import com.dorneria.app.utils.https.body.CityBody
import com.dorneria.app.utils.https.body.JpushBody
import com.dorneria.app.utils.https.body.ProvinceBody
import com.dorneria.app.utils.https.response.BaseResponse
import com.dorneria.app.utils.https.response.CityResponse
import com.dorneria.app.utils.https.response.CommonResponse
import com.dorneria.app.utils.https.response.CountryResponse
import com.dorneria.app.utils.https.response.ProvinceResponse
import com.dorneria.app.utils.https.response.RegionResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * getProvinc and getCity post a filter body, while getCommonData, getCountry and regions send no
 * body at all.
 */
interface CommonApi {
    /**
     * 获取公共数据
     */
    @POST("api/v1/data/global")
    fun getCommonData() : Observable<BaseResponse<CommonResponse>>

    /**
     *国家数据
     * */
    @POST("api/v1/data/countries")
    fun getCountry() : Observable<BaseResponse<CountryResponse>>

    /**
     *省数据
     * */
    @POST("api/v1/data/provinces")
    fun getProvinc(@Body body: ProvinceBody) : Observable<BaseResponse<ProvinceResponse>>


    /**
     *城市数据
     * */
    @POST("api/v1/data/cities")
    fun getCity(@Body body: CityBody) : Observable<BaseResponse<CityResponse>>

/**

获取地区列表数据
*/
    @POST("api/v1/data/regions")
    fun regions(): Observable<BaseResponse<RegionResponse>>

    /**
     * 上传jpush注册信息
     */
    @POST("api/v1/notification/registerDevice")
    fun jupsh(@Body body: JpushBody): Observable<BaseResponse<CommonResponse>>

}
