package com.dorneria.app.utils

object CommonUtils {
    /** A mainland mobile number: 11 digits starting 13 to 19. */
    @JvmStatic
    fun isMobileNO(mobile: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(mobile)
}
