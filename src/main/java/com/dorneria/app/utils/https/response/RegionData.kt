/*
 * District entry for a picker; its name is the text the picker shows.
 */
package com.dorneria.app.utils.https.response

import com.bigkoo.pickerview.model.IPickerViewData

//区信息
data class RegionData(
    var id:Int,
    var name:String
) :IPickerViewData{
    override fun getPickerViewText(): String {
        return name
    }

}
