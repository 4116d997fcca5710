/*
 * Holds one country's code, name, phone code and a checked flag, usable as a picker item.
 */
package com.dorneria.app.utils.https.response

import com.bigkoo.pickerview.model.IPickerViewData

data class CountryData(
    var code:String,
    var name:String,
    var isChecked:Boolean,
    var phonecode:String
):IPickerViewData {
    /**
     * The picker shows each row by the country name, not by its code or phone code.
     */
    override fun getPickerViewText(): String {
        return name
    }
}
