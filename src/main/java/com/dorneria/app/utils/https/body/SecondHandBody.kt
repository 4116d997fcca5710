/*
 * Describes one list query: type, keyword, filters, auction flag, paging and sort order. The
 * primary constructor takes each field in declaration order. The secondary constructor accepts the
 * list pages' argument names, reorders them and delegates to the primary one, so both paths set
 * the same eleven fields.
 */
package com.dorneria.app.utils.https.body

/**
 * 二手市场列表
 */
class SecondHandBody {
    var type: Int = 0              //设备类型
    var keyword: String
    /**
     * Through the secondary constructor, filter_type receives isNew, order_by receives sortBy, and
     * order_direction receives orderBy.
     */
    var filter_type: Int = 0
    var category: String
    var filter_manufacturer: String
    var filter_custom_category: String
    var is_auction: Int = 0        //0 全部 1 拍卖
    /**
     * Page numbers are not converted: through the secondary constructor, page 2 with pageSize 20
     * gives offset 2 and limit 20, not offset 40.
     */
    var offset: Int = 0
    var limit: Int = 0
    var order_by: String
    var order_direction: String  // 升序asc  降序desc

    constructor(
        type: Int,
        keyword: String,
        filter_type: Int,
        category: String,
        filter_manufacturer: String,
        filter_custom_category: String,
        is_auction:Int,
        offset: Int,
        limit: Int,
        order_by: String,
        order_direction: String
    ) {
        this.type = type
        this.keyword = keyword
        this.filter_type = filter_type
        this.category = category
        this.filter_manufacturer = filter_manufacturer
        this.filter_custom_category = filter_custom_category
        this.is_auction = is_auction
        this.offset = offset
        this.limit = limit
        this.order_by = order_by
        this.order_direction = order_direction
    }

    /**
     * The same request under the names the list pages use: page goes in offset, pageSize in limit.
     */
    constructor(
        devType: Int,
        isNew: Int,
        page: Int,
        pageSize: Int,
        sortBy: String,
        orderBy: String,
        category: String,
        keywords: String,
        manufacturer: String,
        customCategory: String,
        isAuction: Int
    ) : this(devType, keywords, isNew, category, manufacturer, customCategory, isAuction, page, pageSize, sortBy, orderBy)
}
