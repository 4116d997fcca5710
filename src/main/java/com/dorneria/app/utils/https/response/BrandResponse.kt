/*
 * Brand record usable as a picker entry, with isChoose held as a mutable Boolean.
 */
package com.dorneria.app.utils.https.response

import com.bigkoo.pickerview.model.IPickerViewData

data class BrandResponse(var id : Int,
                         var isChoose : Boolean,
                         var name : String)
    : IPickerViewData {
    /**
     * The picker shows name as this entry's text.
     */
    override fun getPickerViewText(): String {
        return name
    }

}
