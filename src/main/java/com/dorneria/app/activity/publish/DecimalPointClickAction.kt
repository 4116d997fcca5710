/*
 * Decimal-point key: appends "." to the EditText in view chosen by the label in isChoose, but only
 * when that field has no point yet. The digit keys therefore build at most one fraction part.
 */
package com.dorneria.app.activity.publish

import android.view.View
import android.widget.EditText

import com.dorneria.app.R

import kotlin.jvm.internal.Ref

class DecimalPointClickAction(private val isChoose: Ref.ObjectRef<String>, private val view: View): View.OnClickListener {
    override fun onClick(v: View?) {
        // Labels other than these three leave every field unchanged.
        when (isChoose.element) {
            "原始价" -> {
                // Only the first point is added, so "12" becomes "12." while "12.5" stays as it
                // is. An empty field becomes "." with no leading zero.
                if (!view.findViewById<EditText>(R.id.etOldPrice).text.toString().contains(".")) {
                    view.findViewById<EditText>(R.id.etOldPrice).setText(
                        "${view.findViewById<EditText>(R.id.etOldPrice).text}" + ".")
                }
            }
            "出售价" -> {
                if (!view.findViewById<EditText>(R.id.etSellPrice).text.toString().contains(".")) {
                    view.findViewById<EditText>(R.id.etSellPrice).setText(
                        "${view.findViewById<EditText>(R.id.etSellPrice).text}" + ".")
                }
            }
            "运费" -> {
                if (!view.findViewById<EditText>(R.id.etFreight).text.toString().contains(".")) {
                    view.findViewById<EditText>(R.id.etFreight).setText(
                        "${view.findViewById<EditText>(R.id.etFreight).text}" + ".")
                }
            }
        }
    }
}
