package com.dorneria.app.utils.https.response

/**
 * 供应商
 */
data class Supplier(
    var id: Int,
    var name: String
)
