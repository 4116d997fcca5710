package com.dorneria.app.utils.https.body

/**
 * 根据学校域名搜索
 */
class SchoolBody {
  
    var company: String

    /**
     * The search value is stored unchanged; empty input is not rejected here.
     */
    constructor(company: String) {
        this.company = company
    }
}
