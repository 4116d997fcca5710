/*
 * Publish category whose title is the text a picker shows; uid rides along.
 */
package com.dorneria.app.utils.https.response

import com.bigkoo.pickerview.model.IPickerViewData

//发布商品分类
data class PublishCategory(
    var title: String,
    var uid: Int
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return title
    }
}
