/*
 * Holds app-wide compile-time string constants: two server base URLs, an app key and secret, four
 * key names, and a privacy-policy page URL.
 */
package com.dorneria.app.common

class Constant {

    companion object {
        const val BASE_URL = "https://api.shopapp.example/"

        const val IM_URL = "https://api-cn.ronghub.com/"

        //APP_KEY
        const val APP_KEY = "YOUR_APP_KEY"
        const val APP_SCRIPT = "YOUR_APP_SECRET"

        /**
         * Each of these four keys has a value identical to its constant name.
         */
        const val PHONE = "PHONE"
        const val TOKEN = "TOKEN"
        const val JPUSH_REGISTRATION_ID = "JPUSH_REGISTRATION_ID"
        const val LANGUAGE = "LANGUAGE"

        //隐私协议
        const val YSXY = "http://www.shopapp.example/privacy/"


    }
}
