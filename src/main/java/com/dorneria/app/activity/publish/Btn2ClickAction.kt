/*
 * Digit-2 key: the target is chosen at click time from the label in isChoose. Label listeners that
 * rewrite that ref therefore redirect this key without rebinding it.
 */
package com.dorneria.app.activity.publish

import android.view.View
import android.widget.EditText
import com.dorneria.app.R
import kotlin.jvm.internal.Ref

/**
 * The text is rebuilt whole, so digits land at the end whatever the caret position.
 */
internal class Btn2ClickAction(val isChoose: Ref.ObjectRef<String>, val dialogView: View) : View.OnClickListener {

    override fun onClick(v: View) {
        // Appends 2 to the selected field's text, e.g. "1" becomes "12". Unknown labels are ignored.
        when (isChoose.element) {
            "出售价" -> dialogView.findViewById<EditText>(R.id.etSellPrice).setText(dialogView.findViewById<EditText>(R.id.etSellPrice).text.toString() + "2")
            "运费" -> dialogView.findViewById<EditText>(R.id.etFreight).setText(dialogView.findViewById<EditText>(R.id.etFreight).text.toString() + "2")
            "原始价" -> dialogView.findViewById<EditText>(R.id.etOldPrice).setText(dialogView.findViewById<EditText>(R.id.etOldPrice).text.toString() + "2")
        }
    }
}
