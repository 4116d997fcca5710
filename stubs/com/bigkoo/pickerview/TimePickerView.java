// Stand-in for the Android-PickerView 3.x library (not served here): only the members the app calls.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A dialog with one column per enabled field (year, month, day, hour, minute, second). */
public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Builder b;

    private TimePickerView(Builder b) {
        this.b = b;
    }

    public void show() {
        if (b.context == null) return;
        Context ctx = b.context;
        final Calendar cal = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        NumberPicker.OnValueChangeListener sync = (picker, oldVal, newVal) -> {
            int day = pickers[2] != null ? pickers[2].getValue() : cal.get(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            for (int i = 0; i < FIELDS.length; i++) {
                if (pickers[i] != null && i != 2) cal.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
            }
            int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DAY_OF_MONTH, Math.min(day, max));
            if (pickers[2] != null) pickers[2].setMaxValue(max);
        };
        LinearLayout row = new LinearLayout(ctx);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (b.type != null && (i >= b.type.length || !b.type[i])) continue;
            NumberPicker p = new NumberPicker(ctx);
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            int min = i == 0 ? 1900 : i == 1 || i == 2 ? 1 : 0;
            int max = i == 0 ? 2100 : i == 1 ? 12 : i == 2 ? cal.getActualMaximum(Calendar.DAY_OF_MONTH) : i == 3 ? 23 : 59;
            int value = cal.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            p.setMinValue(min);
            p.setMaxValue(max);
            p.setValue(Math.max(min, Math.min(max, value)));
            final String label = b.labels != null && i < b.labels.length && b.labels[i] != null ? b.labels[i] : "";
            final boolean year = i == 0;
            p.setFormatter(v -> String.format(Locale.getDefault(), year ? "%d%s" : "%02d%s", v, label));
            if (b.contentSize > 0 && Build.VERSION.SDK_INT >= 29) {
                p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentSize,
                        ctx.getResources().getDisplayMetrics()));
            }
            p.setOnValueChangedListener(sync);
            pickers[i] = p;
            row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        sync.onValueChange(null, 0, 0);
        new AlertDialog.Builder(ctx)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    sync.onValueChange(null, 0, 0);
                    if (b.listener != null) b.listener.onTimeSelect(cal.getTime(), null);
                })
                .show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type;
        private String[] labels;
        private int contentSize;
        private Calendar date;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second get a column. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /**
         * The flag is ignored in this stub, so every value carries its label; Android-PickerView
         * uses the flag to choose whether labels show only at the centre row.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /**
         * The colour is ignored in this stub, unlike Android-PickerView, which paints the wheel
         * dividers with it.
         */
        public Builder setDividerColor(int color) {
            return this;
        }

        /** Text size in sp. */
        public Builder setContentSize(int size) {
            this.contentSize = size;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /**
         * The parent is ignored in this stub, which always opens an AlertDialog;
         * Android-PickerView attaches its picker view to the given decor view.
         */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
