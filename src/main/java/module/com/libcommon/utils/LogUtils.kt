/*
 * Writes error-level log lines under one shared tag.
 */
package module.com.libcommon.utils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun e(msg: String) {
        Log.e("dorneria", msg)
    }
}
