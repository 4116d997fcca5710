/*
 * Collects an applicant's name, telephone and email with an ad position and duration as one
 * request body. The constructor sets all five fields, replacing every default.
 */
package com.dorneria.app.utils.https.body

/**
 * 申請广告推广
 */
class RequestAdver {
    
    var applicant_name: String = ""
    var applicant_telephone: String = ""
    var applicant_email: String = ""
    var position: Int = 0    //广告位置
    var duration: Int = 0     //广告时长

    /**
     * The trailing comma after duration is valid Kotlin syntax and adds no parameter.
     */
    constructor(
        applicant_name: String,
        applicant_telephone: String,
        applicant_email: String,
        position: Int,
        duration: Int,
    ) {
        this.applicant_name = applicant_name
        this.applicant_telephone = applicant_telephone
        this.applicant_email = applicant_email
        this.position = position
        this.duration = duration
    }
}
