/*
 * Runs app-wide setup when the application starts: its init hook calls LocaleManager's WebView
 * step, starts JPush and RongIM, and stores JPush's registration ID in shared preferences under
 * Constant.JPUSH_REGISTRATION_ID. The saved locale is applied to the base context when it is
 * attached, and again on each configuration change.
 */
package com.dorneria.app

import android.content.Context
import android.content.res.Configuration

import cn.jpush.android.api.JPushInterface

import com.dorneria.app.common.Constant
import com.dorneria.app.utils.LocaleManager

import io.rong.imkit.RongIM

import module.com.libcommon.base.BaseApplication
import module.com.libcommon.utils.SharedPreferenceUtils

class APP: BaseApplication(){

    /**
     * 初始化
     */
    override fun init() {
        LocaleManager.destoryWebView(this)
        initJPush()
        RongIM.init(this,"YOUR_RONG_APP_KEY")
    }

    private fun initJPush() {
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        SharedPreferenceUtils.saveStringData(this, Constant.JPUSH_REGISTRATION_ID, JPushInterface.getRegistrationID(this))
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleManager.setLocale(base))
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the locale through LocaleManager after every configuration change, not only
        // when the context is first attached.
        LocaleManager.setLocale(this)
    }
}
