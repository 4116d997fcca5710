/*
 * Shows toasts through the stored application context, so callers need no activity, though
 * BaseApplication.onCreate must have run first.
 */
package module.com.libcommon.utils

import android.widget.Toast
import module.com.libcommon.base.BaseApplication

object ToastUtils {
    @JvmStatic
    fun showShortToast(msg: String?) {
        Toast.makeText(BaseApplication.context, msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showLongToast(msg: String?) {
        Toast.makeText(BaseApplication.context, msg, Toast.LENGTH_LONG).show()
    }
}
