/*
 * Carries thirteen search and paging values, each required at construction since none has a
 * default, and each reassignable afterwards.
 */
package com.dorneria.app.utils.https.body

class SecondHandBodyNew(
    var type: Int,
    var keyword: String,
    var filter_type: Int,
    var category: String,
    var filter_manufacturer: String,
    var filter_custom_category: String,
    var is_auction: Int,
    var offset: Int,
    var limit: Int,
    var order_by: String,
    var order_direction: String,
    var enable_filter: Int,
    var supplier: String,
)
