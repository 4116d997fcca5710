package com.dorneria.app.utils

import java.text.SimpleDateFormat

object DateUtil {
    /**
     * The time from start to end ("yyyy-MM-dd HH:mm:ss") as "day,hour,min,sec"; "" once the end
     * is not after the start, or when either cannot be read.
     */
    @JvmStatic
    fun dateDiff(start: String, end: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val diff = try {
            (format.parse(end).time - format.parse(start).time) / 1000
        } catch (e: Exception) {
            return ""
        }
        if (diff <= 0) return ""
        return "${diff / 86400},${diff % 86400 / 3600},${diff % 3600 / 60},${diff % 60}"
    }
}
