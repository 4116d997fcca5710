/*
 * Digit-4 key: looks up the field for the current isChoose label in dialogView and appends "4".
 * Its three cases match the labels the three label click actions store.
 */
package com.dorneria.app.activity.publish

import android.view.View
import android.widget.EditText
import com.dorneria.app.R
import kotlin.jvm.internal.Ref

/**
 * setText replaces the whole text, so the digit always lands at the end whatever the caret
 * position.
 */
internal class Btn4ClickAction(val isChoose: Ref.ObjectRef<String>, val dialogView: View) : View.OnClickListener {

    override fun onClick(v: View) {
        // Appends 4, e.g. "1.5" becomes "1.54". Any other label leaves every field unchanged.
        when (isChoose.element) {
            "出售价" -> dialogView.findViewById<EditText>(R.id.etSellPrice).setText(dialogView.findViewById<EditText>(R.id.etSellPrice).text.toString() + "4")
            "运费" -> dialogView.findViewById<EditText>(R.id.etFreight).setText(dialogView.findViewById<EditText>(R.id.etFreight).text.toString() + "4")
            "原始价" -> dialogView.findViewById<EditText>(R.id.etOldPrice).setText(dialogView.findViewById<EditText>(R.id.etOldPrice).text.toString() + "4")
        }
    }
}
