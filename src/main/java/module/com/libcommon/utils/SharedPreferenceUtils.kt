package module.com.libcommon.utils

import android.content.Context
import module.com.libcommon.base.BaseApplication

/**
 * One preferences file for every key (TOKEN, PHONE, LANGUAGE, id, name, header…); a null context
 * falls back to the application's.
 */
object SharedPreferenceUtils {
    private const val FILE = "config"

    private fun prefs(context: Context?) = (context ?: BaseApplication.context).getSharedPreferences(FILE, Context.MODE_PRIVATE)

    @JvmStatic
    fun getStringData(context: Context?, key: String, defValue: String): String = prefs(context).getString(key, defValue) ?: defValue

    @JvmStatic
    fun saveStringData(context: Context?, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getIntData(context: Context?, key: String, defValue: Int): Int = prefs(context).getInt(key, defValue)

    @JvmStatic
    fun saveIntData(context: Context?, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }
}
