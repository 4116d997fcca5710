/*
 * Provides one lazily built Retrofit client for the app's REST calls, with Gson bodies and RxJava2
 * return types; its interceptor reads the token from preferences on every request, so logging in
 * or out takes effect without rebuilding the client.
 */
package com.dorneria.app.utils.https.net

import com.dorneria.app.common.Constant
import module.com.libcommon.base.BaseApplication
import module.com.libcommon.utils.SharedPreferenceUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's REST server: Constant.BASE_URL, unless the system property api.url names another.
 * Every request carries the stored TOKEN as "Authorization: Bearer <token>".
 */
class RetrofitFactory private constructor(baseUrl: String) {

    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val token = SharedPreferenceUtils.getStringData(BaseApplication.context, Constant.TOKEN, "")
            val request = chain.request().newBuilder()
            // An empty token, as after logout, sends the request with no Authorization header.
            if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Each call returns a new service proxy, and all of them share this client.
     */
    fun <T> create(service: Class<T>): T = retrofit.create(service)

    companion object {
        // api.url is read once, at the first getInstance.
        private val factory by lazy { RetrofitFactory(System.getProperty("api.url") ?: Constant.BASE_URL) }

        @JvmStatic
        fun getInstance(): RetrofitFactory = factory
    }
}
