/*
 * Pairs an id with text v so the picker library can list it as an item.
 */
package com.dorneria.app.utils.https.response

import com.bigkoo.pickerview.model.IPickerViewData

data class CommonData(var id: Int, var v: String) : IPickerViewData {

    /**
     * The picker label comes from v alone, so id is never shown.
     */
    override fun getPickerViewText(): String {
        return v
    }

}
