package com.dorneria.app.utils.https.body

/**
 * 设备详情
 */
data class EquipmentInfoBody(
    var id: Int
)
