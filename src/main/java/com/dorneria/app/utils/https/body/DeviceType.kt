package com.dorneria.app.utils.https.body

/**
 * 设备类型
 */
data class DeviceType(
    var type: Int
)
