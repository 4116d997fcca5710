/*
 * Screen width and height in pixels; a null context falls back to the application's.
 */
package module.com.libcommon.utils

import android.content.Context
import module.com.libcommon.base.BaseApplication

object DensityUtil {
    @JvmStatic
    fun getScreenW(context: Context?): Int = (context ?: BaseApplication.context).resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenH(context: Context?): Int = (context ?: BaseApplication.context).resources.displayMetrics.heightPixels
}
