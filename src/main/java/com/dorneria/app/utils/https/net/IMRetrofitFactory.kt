/*
 * Builds one lazily created Retrofit client for the IM server whose interceptor signs every
 * request afresh, so each call gets its own nonce, timestamp and signature.
 */
package com.dorneria.app.utils.https.net

import com.dorneria.app.common.Constant
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.security.MessageDigest
import java.util.Random

/**
 * The IM service's server API: Constant.IM_URL, unless the system property api.url names another.
 * Requests are signed with App-Key, Nonce, Timestamp and Signature = SHA1(secret + nonce + timestamp).
 */
class IMRetrofitFactory private constructor(baseUrl: String) {

    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val nonce = Random().nextInt(1000000).toString()
            // Seconds since the epoch, the same value that goes into the signed string.
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            // Each byte becomes two lowercase hex digits, so the 20-byte SHA-1 digest yields 40
            // characters.
            val signature = MessageDigest.getInstance("SHA-1")
                .digest((Constant.APP_SCRIPT + nonce + timestamp).toByteArray())
                .joinToString("") { "%02x".format(it) }
            // header() replaces any header of the same name already on the request.
            chain.proceed(chain.request().newBuilder()
                .header("App-Key", Constant.APP_KEY)
                .header("Nonce", nonce)
                .header("Timestamp", timestamp)
                .header("Signature", signature)
                .build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    companion object {
        // api.url is read once, on the first getInstance; later changes to the property are
        // ignored.
        private val factory by lazy { IMRetrofitFactory(System.getProperty("api.url") ?: Constant.IM_URL) }

        @JvmStatic
        fun getInstance(): IMRetrofitFactory = factory
    }
}
