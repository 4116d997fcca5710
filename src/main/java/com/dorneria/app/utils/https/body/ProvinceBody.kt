/*
 * Wraps the single country string sent as a request body.
 */
package com.dorneria.app.utils.https.body

/**
 * 获取左侧城市
 */
class ProvinceBody {
    var country: String

    constructor(country: String) {
        this.country = country
    }
}
