/*
 * Holds the single mobile number sent as a request body, set once by the constructor.
 */
package com.dorneria.app.utils.https.body

/**
 * 登录
 */
class PhoneBody {
    var mobile: String

    constructor(mobile: String) {
        this.mobile = mobile
    }
}
