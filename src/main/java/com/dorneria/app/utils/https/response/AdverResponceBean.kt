package com.dorneria.app.utils.https.response

/**
 * 广告
 */
class AdverResponceBean(val code: Int, val message: String, var data: MutableList<AdverBean>)
