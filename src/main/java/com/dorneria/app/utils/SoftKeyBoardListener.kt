/*
 * Compares the window's visible height at each global layout with the last recorded one, and
 * treats a change above 200 pixels as the keyboard opening or closing.
 */
package com.dorneria.app.utils

import android.app.Activity
import android.graphics.Rect

/**
 * Reports the soft keyboard showing or hiding, from the change in the window's visible height.
 */
object SoftKeyBoardListener {

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    /**
     * Each call adds another layout listener with its own baseline.
     */
    @JvmStatic
    fun setListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
        val rootView = activity.window.decorView
        var visibleHeight = 0
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val height = r.height()
            // The first layout only sets the baseline; e.g. 1800 then 1000 reports
            // keyBoardShow(800), and 1000 becomes the new baseline.
            if (visibleHeight == 0) {
                visibleHeight = height
            } else if (visibleHeight - height > 200) {
                listener.keyBoardShow(visibleHeight - height)
                visibleHeight = height
            } else if (height - visibleHeight > 200) {
                listener.keyBoardHide(height - visibleHeight)
                visibleHeight = height
            }
        }
    }
}
