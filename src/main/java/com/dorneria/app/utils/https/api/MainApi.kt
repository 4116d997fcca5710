/*
 * Declares the Retrofit endpoints behind the home banners, equipment trading, news, keyword search
 * and auction bids. Every method is a POST returning a cold RxJava 2 Observable, and a new request
 * goes out on each subscription. Most replies are parsed into BaseResponse around a payload. The
 * equipment-list, want-list and bid-list calls instead parse straight into SecondHandListResponse,
 * MyReqBuyBean and BidListResponse, so those types must match the whole reply body. A non-2xx
 * status reaches subscribers as a retrofit2 HttpException in onError, which is the case where
 * ErrorUtil.show hands off to ErrorUtil.error to read the server's error body.
 */
package com.dorneria.app.utils.https.api

import com.dorneria.app.utils.https.body.AdverInfoBody
import com.dorneria.app.utils.https.body.BidListBody
import com.dorneria.app.utils.https.body.BidNewBody
import com.dorneria.app.utils.https.body.BuyBody
import com.dorneria.app.utils.https.body.DeviceType
import com.dorneria.app.utils.https.body.EquipmentInfoBody
import com.dorneria.app.utils.https.body.NewsInfoBody
import com.dorneria.app.utils.https.body.NewsListBody
import com.dorneria.app.utils.https.body.ProduParams
import com.dorneria.app.utils.https.body.SecondHandBody
import com.dorneria.app.utils.https.body.SecondHandBodyNew
import com.dorneria.app.utils.https.body.SecondHandSearchBody
import com.dorneria.app.utils.https.body.SellBody
import com.dorneria.app.utils.https.response.BannerBody
import com.dorneria.app.utils.https.response.BaseResponse
import com.dorneria.app.utils.https.response.BidListResponse
import com.dorneria.app.utils.https.response.BrandResponse
import com.dorneria.app.utils.https.response.ComDetailInfo
import com.dorneria.app.utils.https.response.KeywordResponse
import com.dorneria.app.utils.https.response.MyReqBuyBean
import com.dorneria.app.utils.https.response.NewsCategoryResponse
import com.dorneria.app.utils.https.response.NewsListResponse
import com.dorneria.app.utils.https.response.SecondHandCategoryResponse
import com.dorneria.app.utils.https.response.SecondHandInfoResponse
import com.dorneria.app.utils.https.response.SecondHandListResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Several methods share one path and differ only in the body type. equipment/categories is posted
 * with a DeviceType or with no body. equipment/list is posted with SecondHandBody,
 * SecondHandBodyNew or SecondHandSearchBody, and all three read back a SecondHandListResponse. The
 * fields sent depend on which method is called, because the converter serializes whatever body
 * object it is given. addFavorite, delFavorite and getSecondHandEquipmentInfo share
 * EquipmentInfoBody. setKeyWord sends a SecondHandSearchBody to the suggest-keywords path, while
 * getKeyWord posts no body to the hot-keywords path.
 */
interface MainApi {
    /**
     * api/v1/ad/home/banner
     * 顶部banner
     */
    @POST("api/v1/ad/home/banner")
    fun getMainTopBanner(): Observable<BaseResponse<List<BannerBody>>>

    /**
     * The leading slash makes Retrofit resolve this path from the root of the base URL's host,
     * dropping any path segment the base URL carries. The relative paths used by most methods here
     * are appended after that segment instead. getComInfo and getMyBought use the same
     * leading-slash form. The two styles therefore reach the same server prefix only when the base
     * URL ends at its host.
     */
    @POST("/api/v1/equipment/property/save")
    fun addPrduParams(@Body body: ProduParams): Observable<BaseResponse<Any>>
    /**
     * api/v1/ad/equipment/buy
     * 推荐banner
     */
    @POST("api/v1/ad/equipment/buy")
    fun getBuyBanner(): Observable<BaseResponse<List<BannerBody>>>

    /**
     * api/v1/ad/home/recommend
     * 懒人银行广告
     */
    @POST("api/v1/ad/home/recommend")
    fun getMainCenterBanner(): Observable<BaseResponse<List<BannerBody>>>

    /**
     * /api/v1/ad/complex/recommend
     * 综合推荐广告
     */
    @POST("api/v1/ad/complex/recommend")
    fun getComplex(): Observable<BaseResponse<List<BannerBody>>>

    /**
     * api/v1/equipment/categories
     * 二手设备数据--新的
     */
    @POST("api/v1/equipment/categories")
    fun getCategoryNew(@Body body: DeviceType): Observable<BaseResponse<List<SecondHandCategoryResponse>>>

    /**
     * api/v1/equipment/categories
     * 二手设备数据
     */
    @POST("api/v1/equipment/categories")
    fun getCategory(): Observable<BaseResponse<List<SecondHandCategoryResponse>>>


    /**
     * api/v1/equipment/list
     * 设备列表
     */
    @POST("api/v1/equipment/list")
    fun getSecondHandEquipment(@Body body: SecondHandBody): Observable<SecondHandListResponse>
    /**
     * api/v1/equipment/list
     * 设备列表
     */
    @POST("api/v1/equipment/list")
    fun getSecondHandEquipmentNew(@Body body: SecondHandBodyNew): Observable<SecondHandListResponse>

    /**
     * api/v1/equipment/detail
     * (二手设备)浏览详情
     */
    @POST("api/v1/equipment/detail")
    fun getSecondHandEquipmentInfo(@Body body: EquipmentInfoBody): Observable<BaseResponse<SecondHandInfoResponse>>

    /**
     * api/v1/equipment/list
     * 二手设备搜索
     */
    @POST("api/v1/equipment/list")
    fun searchSecondHandEquipment(@Body body: SecondHandSearchBody): Observable<SecondHandListResponse>

    /**
     * api/v1/equipment/brands
     * 品牌
     */
    @POST("api/v1/equipment/brands")
    fun getBrands(): Observable<BaseResponse<List<BrandResponse>>>

    /**
     * api/v1/equipment/favorite/add
     * 二手设备收藏
     */
    @POST("api/v1/equipment/favorite/add")
    fun addFavorite(@Body body: EquipmentInfoBody): Observable<BaseResponse<Any>>
    /**
     * api/v1/equipment/favorite/del
     * 二手设备取消收藏
     */
    @POST("api/v1/equipment/favorite/del")
    fun delFavorite(@Body body: EquipmentInfoBody): Observable<BaseResponse<Any>>

    /**
     * api/v1/equipment/sell
     * 出售
     */
    @POST("api/v1/equipment/sell")
    fun sell(@Body body: SellBody): Observable<BaseResponse<Any>>

    /**
     * api/v1/equipment/buy
     * 求购
     */

    @POST("api/v1/equipment/buy")
    fun buy(@Body body: BuyBody): Observable<BaseResponse<Any>>

    /**
     * api/v1/auction/bid/new
     * 新竞标
     */

    @POST("api/v1/auction/bid/new")
    fun bidNew(@Body body: BidNewBody): Observable<BaseResponse<Any>>

    /**
     *api/v1/news/list
     * 新闻资讯列表
     */
    @POST("api/v1/news/list")
    fun getNewsList(@Body body: NewsListBody): Observable<BaseResponse<List<NewsListResponse>>>

    /**
     *api/v1/news/detail
     * 新闻资讯详情信息
     */
    @POST("api/v1/news/detail")
    fun getNewsInfo(@Body body: NewsInfoBody): Observable<BaseResponse<NewsListResponse>>

    /**
     *api/v1/news/category
     * 新闻资讯分类
     */
    @POST("api/v1/news/category")
    fun getNewsCategory(): Observable<BaseResponse<List<NewsCategoryResponse>>>

    /***
     *
     * 供应商信息
     * */
    @POST("/api/v1/supplier/info")
    fun getComInfo(@Body body: AdverInfoBody): Observable<BaseResponse<ComDetailInfo>>


    /**
     * /api/v1/equipment/want
     * 对接需求产品
     */
    @POST("/api/v1/equipment/want")
    fun getMyBought(): Observable<MyReqBuyBean>

    /**
     *api/v1/search/suggest/keywords
     * 获取关键字
     */
    @POST("api/v1/search/suggest/keywords")
    fun setKeyWord(@Body body: SecondHandSearchBody): Observable<BaseResponse<KeywordResponse>>

    /**
     *api/v1/search/hot/keywords
     * 获取热门关键字
     */
    @POST("api/v1/search/hot/keywords")
    fun getKeyWord(): Observable<BaseResponse<KeywordResponse>>

    /**
     * 预购竞拍数据列表
     * api/v1/auction/bid/list
     */
    @POST("api/v1/auction/bid/list")
    fun getBidList(@Body body: BidListBody): Observable<BidListResponse>


}
