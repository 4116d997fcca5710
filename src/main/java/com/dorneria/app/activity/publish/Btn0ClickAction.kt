/*
 * Digit-0 key: each click appends "0" to the EditText in view that matches the label isChoose
 * holds at that moment.
 */
package com.dorneria.app.activity.publish

import android.view.View
import android.widget.EditText

import com.dorneria.app.R

import kotlin.jvm.internal.Ref

class Btn0ClickAction(private val isChoose: Ref.ObjectRef<String>, private val view: View): View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing checks length or leading zeros, so "" becomes "0" and "5" becomes "50". Any
        // other label changes nothing.
        when (isChoose.element) {
            "原始价" -> view.findViewById<EditText>(R.id.etOldPrice).setText(
                "${view.findViewById<EditText>(R.id.etOldPrice).text}" + "0")
            "出售价" -> view.findViewById<EditText>(R.id.etSellPrice).setText(
                "${view.findViewById<EditText>(R.id.etSellPrice).text}" + "0")
            "运费" -> view.findViewById<EditText>(R.id.etFreight).setText(
                "${view.findViewById<EditText>(R.id.etFreight).text}" + "0")
        }
    }
}
