/*
 * Stacks a number-only EditText with transparent text over a row of TextView boxes. The EditText
 * takes the input, and refresh copies each typed digit, or a dot, into the box at the same
 * position. configure sets the digit count and builds the boxes and lines; before it runs, there
 * are no boxes. The listener is told the text whenever its length reaches the configured count.
 */
package com.zalvobex.jolimark_inkjct.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A boxed input for an N-digit code: one box per digit, separated by lines, shown as dots unless
 * setShowPwd(true). The listener hears the text once all boxes are filled.
 */
public class PayPwdEditText extends RelativeLayout {

    public interface OnTextFinishListener {
        void onTextFinish(String text);
    }

    private final EditText editText;
    private final LinearLayout boxes;
    /**
     * An empty array makes refresh do nothing until configure builds the boxes.
     */
    private TextView[] cells = new TextView[0];
    private int pwdLength;
    private boolean showPwd;
    private OnTextFinishListener listener;

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setCursorVisible(false);
        // Colour 0 is fully transparent, so typed digits show only through the boxes.
        editText.setTextColor(0);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Added after the boxes, the EditText is drawn on top and gets the taps, which brings up
        // the number keyboard.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refresh();
                // This fires on every change that leaves the text exactly pwdLength long; for a
                // 6-digit code, that is when the sixth digit is typed.
                if (listener != null && s.length() == pwdLength) {
                    listener.onTextFinish(s.toString());
                }
            }
        });
    }

    /** Background of the whole row, digit count, width (dp) and colour of the split lines, digit colour and size (sp). */
    public void configure(int bgDrawableRes, int pwdLength, float splitLineWidth, int splitLineColorRes,
                          int pwdColorRes, int pwdTextSize) {
        this.pwdLength = pwdLength;
        boxes.setBackgroundResource(bgDrawableRes);
        // Reconfiguring removes the old boxes and lines; the typed text stays and is redrawn by
        // the refresh at the end.
        boxes.removeAllViews();
        // The LengthFilter stops input at pwdLength digits, so the text cannot outgrow the boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        cells = new TextView[pwdLength];
        // dp is converted to px with at least 1 px, so thin lines stay visible; 0.5 dp at density
        // 1.5 is 0.75, which truncates to 0 and becomes 1.
        int lineWidth = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                splitLineWidth, getResources().getDisplayMetrics()));
        for (int i = 0; i < pwdLength; i++) {
            // Lines go only between boxes: n boxes get n - 1 lines.
            if (i > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(ContextCompat.getColor(getContext(), splitLineColorRes));
                boxes.addView(line, new LinearLayout.LayoutParams(lineWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(ContextCompat.getColor(getContext(), pwdColorRes));
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, pwdTextSize);
            // Width 0 with weight 1 makes the boxes share equally the space the lines leave.
            boxes.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            cells[i] = cell;
        }
        refresh();
    }

    public void setShowPwd(boolean showPwd) {
        this.showPwd = showPwd;
        // refresh redraws the digits already typed, so they switch between dots and digits at
        // once.
        refresh();
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.listener = listener;
    }

    public String getPwdText() {
        return editText.getText().toString();
    }

    private void refresh() {
        String text = editText.getText().toString();
        for (int i = 0; i < cells.length; i++) {
            // With text "12", four boxes and showPwd false, the boxes show ●, ●, empty, empty.
            cells[i].setText(i < text.length() ? (showPwd ? String.valueOf(text.charAt(i)) : "\u25CF") : "");
        }
    }
}
