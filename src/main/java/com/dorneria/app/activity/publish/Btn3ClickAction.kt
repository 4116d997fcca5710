/*
 * Digit-3 key: appends "3" to the dialogView EditText picked by the label in isChoose at click
 * time. The old-price, sell-price and freight label actions write that label.
 */
package com.dorneria.app.activity.publish

import android.view.View
import android.widget.EditText
import com.dorneria.app.R
import kotlin.jvm.internal.Ref

/**
 * Nothing here resets isChoose, so the last label chosen stays active for every later digit.
 */
internal class Btn3ClickAction(val isChoose: Ref.ObjectRef<String>, val dialogView: View) : View.OnClickListener {

    override fun onClick(v: View) {
        // Appends 3 without validating the text, e.g. "0" becomes "03". Unmatched labels are
        // ignored.
        when (isChoose.element) {
            "出售价" -> dialogView.findViewById<EditText>(R.id.etSellPrice).setText(dialogView.findViewById<EditText>(R.id.etSellPrice).text.toString() + "3")
            "运费" -> dialogView.findViewById<EditText>(R.id.etFreight).setText(dialogView.findViewById<EditText>(R.id.etFreight).text.toString() + "3")
            "原始价" -> dialogView.findViewById<EditText>(R.id.etOldPrice).setText(dialogView.findViewById<EditText>(R.id.etOldPrice).text.toString() + "3")
        }
    }
}
