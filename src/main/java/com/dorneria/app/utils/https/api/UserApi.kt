/*
 * Declares the Retrofit endpoints for accounts and profiles: login, token refresh, SMS-code
 * registration and password recovery, profile edits, the IM token, contact upload, image upload
 * and advertisement placement. Each method is a POST returning a cold RxJava 2 Observable. Most
 * replies are parsed into BaseResponse. getIMToken, getFaceProduct and getAdver instead parse
 * straight into IMResponse, FaceProductResponse and AdverResponceBean. Paths written with a
 * leading slash resolve from the root of the base URL's host; the others resolve relative to the
 * base URL's path.
 */
package com.dorneria.app.utils.https.api

import com.dorneria.app.utils.https.body.AdverInfoBody
import com.dorneria.app.utils.https.body.FaceProductResponse
import com.dorneria.app.utils.https.body.FixPasswordBody
import com.dorneria.app.utils.https.body.IntroduceBody
import com.dorneria.app.utils.https.body.JobBody
import com.dorneria.app.utils.https.body.LoginBody
import com.dorneria.app.utils.https.body.NicknameBody
import com.dorneria.app.utils.https.body.PhoneBody
import com.dorneria.app.utils.https.body.PhoneCodeBody
import com.dorneria.app.utils.https.body.PhoneCodePasswordBody
import com.dorneria.app.utils.https.body.PullPhonesBody
import com.dorneria.app.utils.https.body.RequestAdver
import com.dorneria.app.utils.https.body.SchoolBody
import com.dorneria.app.utils.https.body.UserInfo1Body
import com.dorneria.app.utils.https.body.UserInfoBody
import com.dorneria.app.utils.https.response.AdverResponceBean
import com.dorneria.app.utils.https.response.BaseResponse
import com.dorneria.app.utils.https.response.IMResponse
import com.dorneria.app.utils.https.response.ImageResponse
import com.dorneria.app.utils.https.response.LoginResponse
import com.dorneria.app.utils.https.response.PartObj
import com.dorneria.app.utils.https.response.UserInfoResponse
import io.reactivex.Observable
import okhttp3.FormBody
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UserApi {
    /**
     * *登录
     */
    @POST("api/v1/auth/login")
    fun login(@Body body: LoginBody): Observable<BaseResponse<LoginResponse>>

    /**
     * *换取令牌
     */
    @POST("api/v1/auth/refresh")
    fun getToken(): Observable<BaseResponse<LoginResponse>>

    /**
     * *重置密码
     */
    @POST("api/v1/auth/updatePassword")
    fun fixPassword(@Body body: FixPasswordBody): Observable<BaseResponse<Any>>

    /**
     * api/v1/auth/register
     * *注册用户
     */
    @POST("api/v1/auth/register")
    fun register(@Body body: PhoneCodePasswordBody): Observable<BaseResponse<Any>>

    /**
     * api/v1/sms/register
     * **注册获取验证码
     */
    @POST("api/v1/sms/register")
    fun registerCode(@Body body: PhoneBody): Observable<BaseResponse<Any>>

    /**
     * api/v1/sms/register/verify
     * *注册验证码验证
     */
    @POST("api/v1/sms/register/verify")
    fun registerCodeCheck(
        @Body body: PhoneCodeBody
    ): Observable<BaseResponse<Any>>

    /**
     * api/v1/auth/forgot
     * **忘记密码
     */
    @POST("api/v1/auth/forgot")
    fun forgetPassword(
        @Body body: PhoneCodePasswordBody
    ): Observable<BaseResponse<Any>>

    /**
     * api/v1/sms/forgot
     *
     * 忘记密码获取验证码
     */
    @POST("api/v1/sms/forgot")
    fun forgetPasswordCode(@Body body: PhoneBody): Observable<BaseResponse<Any>>


    /**
     * /api/v1/user/info
     * *用户信息
     */
    @POST("api/v1/user/info")
    fun getUserInfo(): Observable<BaseResponse<UserInfoResponse>>


    /**
     * /api/v1/user/update
     * *更改用户信息
     */
    @POST("api/v1/user/update")
    fun updateInfo(
        @Body body: UserInfoBody
    ): Observable<BaseResponse<Any>>


    /**
     * /api/v1/user/update
     * *更改用户信息
     */
    @POST("api/v1/user/update")
    fun updateInfo(
        @Body body: UserInfo1Body
    ): Observable<BaseResponse<Any>>

    /**
     * /api/v1/user/update
     * *更改简介
     */
    @POST("api/v1/user/update")
    fun updateIntroduce(
        @Body body: IntroduceBody
    ): Observable<BaseResponse<Any>>

    /**
     * /api/v1/user/update
     * *修改呢称
     */
    @POST("api/v1/user/update")
    fun updateNickName(
        @Body body: NicknameBody
    ): Observable<BaseResponse<Any>>

    /**
     * /api/v1/user/update
     * *更改职业信息
     */
    @POST("api/v1/user/update")
    fun updateJob(
        @Body body: JobBody
    ): Observable<BaseResponse<Any>>


    /**
     * /api/v1/user/update
     * *更改学校信息
     */
    @POST("api/v1/user/update")
    fun updateSchool(
        @Body body: SchoolBody
    ): Observable<BaseResponse<Any>>

    /**
     * user/getToken.json
     * *获取IM的token
     */
    @POST("user/getToken.json")
    fun getIMToken(
        @Body body: FormBody
    ): Observable<IMResponse>

    /**
     * /api/v1/equipment/suggest
     * *获取引导页产品
     */
    @POST("/api/v1/equipment/suggest")
    fun getFaceProduct(
    ): Observable<FaceProductResponse>

    /**
     * /api/v1/invitation/sms
     * *拉取通讯录通信录上传
     */
    @POST("/api/v1/invitation/sms")
    fun pullTelsToServer(
        @Body body: PullPhonesBody
    ): Observable<BaseResponse<Any>>


    /**
     * api/v1/media/upload
     * *上传图片
     */
    @Multipart
    @POST("api/v1/media/upload")
    fun uploadImg(@Part partList: List<MultipartBody.Part>): Observable<BaseResponse<ImageResponse>>
///////--------------------------------广告API--------------------
    /**
     * /api/v1/ad/position
     * *广告位数据
     */
    @POST("/api/v1/ad/position")
    fun getAdForm(
        @Body body: AdverInfoBody
    ): Observable<BaseResponse<PartObj>>

    /**
     * api/v1/ad/show
     * *广告展示次数接口
     */
    @POST("api/v1/ad/show")
    fun getAdver(
        @Body body: AdverInfoBody
    ): Observable<AdverResponceBean>
    /**
     * api/v1/ad/add
     * *发布一条广告
     */
    @POST("/api/v1/ad/add")
    fun requestPostAd(
        @Body body: RequestAdver
    ): Observable<BaseResponse<Any>>
}
