package com.dorneria.app.activity.publish

import android.view.View
import android.widget.EditText
import com.dorneria.app.R
import kotlin.jvm.internal.Ref

/**
 * Digit-6 key. The target field follows whichever label the shared isChoose ref holds at the
 * moment of the click.
 */
internal class Btn6ClickAction(val isChoose: Ref.ObjectRef<String>, val dialogView: View) : View.OnClickListener {

    override fun onClick(v: View) {
        // Appends 6 with no length limit, e.g. "99" becomes "996". Other labels do nothing.
        when (isChoose.element) {
            "出售价" -> dialogView.findViewById<EditText>(R.id.etSellPrice).setText(dialogView.findViewById<EditText>(R.id.etSellPrice).text.toString() + "6")
            "运费" -> dialogView.findViewById<EditText>(R.id.etFreight).setText(dialogView.findViewById<EditText>(R.id.etFreight).text.toString() + "6")
            "原始价" -> dialogView.findViewById<EditText>(R.id.etOldPrice).setText(dialogView.findViewById<EditText>(R.id.etOldPrice).text.toString() + "6")
        }
    }
}
