/*
 * Digit-1 key: each click reads the label in isChoose and appends to the matching EditText of
 * dialogView. Writing a new label into the ref sends later digits to another field.
 */
package com.dorneria.app.activity.publish

import android.view.View
import android.widget.EditText
import com.dorneria.app.R
import kotlin.jvm.internal.Ref

/**
 * The fields are looked up again on every click, so dialogView must hold all three ids.
 */
internal class Btn1ClickAction(val isChoose: Ref.ObjectRef<String>, val dialogView: View) : View.OnClickListener {

    override fun onClick(v: View) {
        // Appends digit 1 with no length or format check; "12" becomes "121". Any other label does
        // nothing.
        when (isChoose.element) {
            "出售价" -> dialogView.findViewById<EditText>(R.id.etSellPrice).setText(dialogView.findViewById<EditText>(R.id.etSellPrice).text.toString() + "1")
            "运费" -> dialogView.findViewById<EditText>(R.id.etFreight).setText(dialogView.findViewById<EditText>(R.id.etFreight).text.toString() + "1")
            "原始价" -> dialogView.findViewById<EditText>(R.id.etOldPrice).setText(dialogView.findViewById<EditText>(R.id.etOldPrice).text.toString() + "1")
        }
    }
}
