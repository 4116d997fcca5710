/*
 * Freight label click: stores the freight label in isChoose, so the digit and point keys write to
 * etFreight, and moves the accent line under it.
 */
package com.dorneria.app.activity.publish

import android.graphics.Color
import android.view.View

import com.dorneria.app.R

import kotlin.jvm.internal.Ref

class FreightClickAction(private val isChoose: Ref.ObjectRef<String>, private val view: View): View.OnClickListener {
    override fun onClick(v: View?) {
        isChoose.element = "运费"
        // Each line pairs with one field, as in the sibling actions: vLine2 with freight, vLine1
        // with old price and vLine with sale price.
        view.findViewById<View>(R.id.vLine2).setBackgroundColor(Color.parseColor("#00B5EE"))
        view.findViewById<View>(R.id.vLine1).setBackgroundColor(Color.parseColor("#F7F7F7"))
        view.findViewById<View>(R.id.vLine).setBackgroundColor(Color.parseColor("#F7F7F7"))
    }

}
