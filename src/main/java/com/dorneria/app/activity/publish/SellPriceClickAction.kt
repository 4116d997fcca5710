/*
 * Sale-price label click: writes the sale-price label into isChoose, sending the digit and point
 * keys to etSellPrice, and gives vLine the accent.
 */
package com.dorneria.app.activity.publish

import android.graphics.Color
import android.view.View

import com.dorneria.app.R

import kotlin.jvm.internal.Ref

class SellPriceClickAction(private val isChoose: Ref.ObjectRef<String>, private val view: View): View.OnClickListener {
    override fun onClick(v: View?) {
        // This string must equal the keys' case label exactly, or every key ignores clicks.
        isChoose.element = "出售价"
        view.findViewById<View>(R.id.vLine).setBackgroundColor(Color.parseColor("#00B5EE"))
        view.findViewById<View>(R.id.vLine1).setBackgroundColor(Color.parseColor("#F7F7F7"))
        view.findViewById<View>(R.id.vLine2).setBackgroundColor(Color.parseColor("#F7F7F7"))
    }

}
