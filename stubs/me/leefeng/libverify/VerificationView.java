// Stand-in for the libverify VerificationView (not served here): only the members the app calls.
package me.leefeng.libverify;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Six one-digit boxes; focus moves on as digits are typed, and a full code is passed to setFinish's function. */
public class VerificationView extends LinearLayout {
    private static final int COUNT = 6;
    private final EditText[] boxes = new EditText[COUNT];
    private Function1<? super String, Unit> finish;

    public VerificationView(Context context) {
        this(context, null);
    }

    public VerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < COUNT; i++) {
            final int index = i;
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.setSingleLine();
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) return;
                    if (index < COUNT - 1) boxes[index + 1].requestFocus();
                    checkDone();
                }
            });
            box.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && boxes[index].length() == 0 && index > 0) {
                    boxes[index - 1].setText("");
                    boxes[index - 1].requestFocus();
                    return true;
                }
                return false;
            });
            boxes[i] = box;
            addView(box, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void checkDone() {
        StringBuilder code = new StringBuilder();
        for (EditText box : boxes) {
            if (box.length() == 0) return;
            code.append(box.getText());
        }
        if (finish != null) finish.invoke(code.toString());
    }

    public void setFinish(Function1<? super String, Unit> f) {
        finish = f;
    }
}
