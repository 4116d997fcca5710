// Stand-in for the LoadingDialog library (not served here): only the members the app calls.
package com.xiasuhuei321.loadingdialog.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A non-cancelable dialog with a spinner and a text. */
public class LoadingDialog {
    private final AlertDialog dialog;
    private final TextView text;

    public LoadingDialog(Context context) {
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        // A platform ProgressBar spins here; the library draws its own ring and offers success and
        // failure states this stub lacks.
        box.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        box.addView(text);
        dialog = new AlertDialog.Builder(context).setView(box).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
    }

    public LoadingDialog setLoadingText(String loadingText) {
        text.setText(loadingText);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
