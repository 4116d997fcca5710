/*
 * Backspace key for the price keypad. isChoose holds the label of one of three EditTexts in view,
 * as set by OldPriceClickAction or FreightClickAction. Each tap rewrites that field through
 * setText with its last character dropped.
 */
package com.dorneria.app.activity.publish

import android.view.View
import android.widget.EditText

import com.dorneria.app.R

import kotlin.jvm.internal.Ref

/**
 * Removes the last character of the selected field, so "12.5" becomes "12.". An unmatched
 * selection does nothing.
 */
class DelClickAction(private val isChoose: Ref.ObjectRef<String>, private val view: View): View.OnClickListener {
    /**
     * v is not used; the field comes from the shared ref as it stands at this click.
     */
    override fun onClick(v: View?) {
        // The labels must equal the strings the field selectors write, or the tap matches no
        // branch.
        when (isChoose.element) {
            "原始价" -> {
                // The emptiness check guards substring(0, length - 1). On an empty field that call
                // would throw StringIndexOutOfBoundsException with an end index of -1.
                if (view.findViewById<EditText>(R.id.etOldPrice).text.toString().isNotEmpty()) {
                    // length - 1 drops one character, so "0." becomes "0" and a lone "5" becomes
                    // empty.
                    view.findViewById<EditText>(R.id.etOldPrice).setText(
                        "${view.findViewById<EditText>(R.id.etOldPrice).text.toString().substring(0,
                            view.findViewById<EditText>(R.id.etOldPrice).text.toString().length - 1)}")
                }
            }
            "出售价" -> {
                // Same guard as the first branch, so an empty selling price is left as it is.
                if (view.findViewById<EditText>(R.id.etSellPrice).text.toString().isNotEmpty()) {
                    view.findViewById<EditText>(R.id.etSellPrice).setText(
                        "${view.findViewById<EditText>(R.id.etSellPrice).text.toString().substring(0,
                        view.findViewById<EditText>(R.id.etSellPrice).text.toString().length - 1)}")
                }
            }
            "运费" -> {
                // Same guard again, so an empty freight field is left as it is.
                if (view.findViewById<EditText>(R.id.etFreight).text.toString().isNotEmpty()) {
                    view.findViewById<EditText>(R.id.etFreight).setText(
                        "${view.findViewById<EditText>(R.id.etFreight).text.toString().substring(0,
                        view.findViewById<EditText>(R.id.etFreight).text.toString().length - 1)}")
                }
            }
        }
    }
}
