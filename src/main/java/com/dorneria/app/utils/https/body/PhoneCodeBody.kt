/*
 * Pairs a mobile number with its SMS code as one request body; both are required, non-null
 * strings.
 */
package com.dorneria.app.utils.https.body

/**
 * 注册1
 */
class PhoneCodeBody {
    var mobile: String
    var sms_code: String

    constructor(mobile: String, sms_code: String) {
        this.mobile = mobile
        this.sms_code = sms_code
    }
}
