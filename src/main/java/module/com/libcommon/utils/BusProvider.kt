/*
 * The single Otto Bus that BaseActivity and BaseFragment register on.
 */
package module.com.libcommon.utils

import com.squareup.otto.Bus

object BusProvider {
    private val bus = Bus()

    @JvmStatic
    fun getInstance(): Bus = bus
}
