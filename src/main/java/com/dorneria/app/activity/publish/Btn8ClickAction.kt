/*
 * Digit-8 key: appends "8" to whichever of etOldPrice, etSellPrice and etFreight in view matches
 * the label in isChoose.
 */
package com.dorneria.app.activity.publish

import android.view.View
import android.widget.EditText

import com.dorneria.app.R

import kotlin.jvm.internal.Ref

class Btn8ClickAction(private val isChoose: Ref.ObjectRef<String>, private val view: View): View.OnClickListener {
    override fun onClick(v: View?) {
        // The label is read at click time, so a later label change redirects this key. For
        // example, "0.5" becomes "0.58".
        when (isChoose.element) {
            "原始价" -> view.findViewById<EditText>(R.id.etOldPrice).setText(
                "${view.findViewById<EditText>(R.id.etOldPrice).text}" + "8")
            "出售价" -> view.findViewById<EditText>(R.id.etSellPrice).setText(
                "${view.findViewById<EditText>(R.id.etSellPrice).text}" + "8")
            "运费" -> view.findViewById<EditText>(R.id.etFreight).setText(
                "${view.findViewById<EditText>(R.id.etFreight).text}" + "8")
        }
    }
}
