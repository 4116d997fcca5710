// Stand-in for the Android-PickerView 3.x library (not served here): only the members the app calls.
// Kotlin because the app calls both `build()` and `build<T>()` on the Builder.
package com.bigkoo.pickerview

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.bigkoo.pickerview.model.IPickerViewData

/** A dialog with one or two linked columns; confirming reports the chosen indexes. */
class OptionsPickerView<T> private constructor(
    private val context: Context?,
    private val listener: OnOptionsSelectListener,
    private val title: String,
    private val textColor: Int?
) {
    fun interface OnOptionsSelectListener {
        fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
    }

    class Builder(private val context: Context?, private val listener: OnOptionsSelectListener) {
        private var title = ""
        private var textColor: Int? = null

        fun setTitleText(text: String): Builder = apply { title = text }
        /**
         * The colour is ignored in this stub, unlike Android-PickerView, which paints the wheel
         * dividers with it.
         */
        @Suppress("UNUSED_PARAMETER")
        fun setDividerColor(color: Int): Builder = this
        fun setTextColorCenter(color: Int): Builder = apply { textColor = color }
        fun build(): OptionsPickerView<Any?> = build<Any?>()
        @JvmName("buildTyped")
        fun <T> build(): OptionsPickerView<T> = OptionsPickerView(context, listener, title, textColor)
    }

    private var items1: List<T> = emptyList()
    private var items2: List<List<T>>? = null

    fun setPicker(options1Items: List<T>) {
        items1 = options1Items
        items2 = null
    }

    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>) {
        items1 = options1Items
        items2 = options2Items
    }

    fun show() {
        val ctx = context ?: return
        val row = LinearLayout(ctx).apply { gravity = Gravity.CENTER }
        val first = column(ctx, row)
        fill(first, items1)
        val second = items2?.let { children ->
            column(ctx, row).also { p ->
                fill(p, children.getOrNull(0).orEmpty())
                first.setOnValueChangedListener { _, _, n -> fill(p, children.getOrNull(n).orEmpty()) }
            }
        }
        // This stub shows an AlertDialog of NumberPicker columns and does nothing without a
        // context, whereas Android-PickerView shows its own wheel views.
        val dialog = AlertDialog.Builder(ctx)
            .setView(row)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (items1.isNotEmpty()) listener.onOptionsSelect(first.value, second?.value ?: 0, 0, null)
            }
        if (title.isNotEmpty()) dialog.setTitle(title)
        dialog.show()
    }

    private fun column(ctx: Context, row: LinearLayout): NumberPicker {
        val p = NumberPicker(ctx)
        p.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        if (textColor != null && Build.VERSION.SDK_INT >= 29) p.textColor = textColor
        row.addView(p, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return p
    }

    private fun fill(p: NumberPicker, items: List<T>) {
        val labels = items.map { if (it is IPickerViewData) it.pickerViewText else it.toString() }
        p.displayedValues = null
        p.minValue = 0
        p.maxValue = maxOf(labels.size - 1, 0)
        p.displayedValues = if (labels.isEmpty()) arrayOf("") else labels.toTypedArray()
        p.value = 0
        p.wrapSelectorWheel = false
        p.visibility = if (labels.isEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
