package com.dorneria.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.webkit.WebView
import com.dorneria.app.common.Constant
import module.com.libcommon.utils.SharedPreferenceUtils
import java.util.Locale

/**
 * Applies the language stored under LANGUAGE ("zh" or "en"; none keeps the system's).
 */
object LocaleManager {

    /** Returns the context in the stored language, and updates the given one's resources too. */
    @JvmStatic
    fun setLocale(base: Context): Context {
        val language = SharedPreferenceUtils.getStringData(base, Constant.LANGUAGE, "")
        if (language.isEmpty()) return base
        return apply(base, Locale(language))
    }

    /** The first WebView of a process resets the resources' locale: make it now, then reapply. */
    @JvmStatic
    fun destoryWebView(context: Context) {
        WebView(context).destroy()
        setLocale(context)
    }

    @JvmStatic
    fun switchLanguage(context: Context, displayName: String, language: String) {
        apply(context.applicationContext, Locale(language))
        apply(context, Locale(language))
    }

    /** Starts cls as a new task, so every screen is built again in the new language. */
    @JvmStatic
    fun restartActivity(activity: Activity, cls: Class<*>) {
        activity.startActivity(Intent(activity, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    private fun apply(context: Context, locale: Locale): Context {
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        return context.createConfigurationContext(config)
    }
}
