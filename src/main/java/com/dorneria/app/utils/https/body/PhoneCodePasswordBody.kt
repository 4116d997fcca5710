/*
 * Carries a mobile number, username, SMS code and password together as one request body. All four
 * must be given at construction and stay mutable afterwards.
 */
package com.dorneria.app.utils.https.body

/**
 * 注册2
 */
class PhoneCodePasswordBody {
    var mobile: String
    var username: String
    var sms_code: String
    var password: String

    constructor(mobile: String, username: String, sms_code: String, password: String) {
        this.mobile = mobile
        this.username = username
        this.sms_code = sms_code
        this.password = password
    }
}
