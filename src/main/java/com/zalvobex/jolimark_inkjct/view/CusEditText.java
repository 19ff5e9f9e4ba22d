/*
 * An AppCompatEditText that adds one TextWatcher in its constructor and forwards each
 * onTextChanged call to the single listener given to setOnTextChanged. The before and after
 * callbacks do nothing. A new listener replaces the old one, and null stops the forwarding.
 */
package com.zalvobex.jolimark_inkjct.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A search field that reports each change of its text to one listener.
 */
public class CusEditText extends AppCompatEditText {

    public interface OnTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private OnTextChangedListener onTextChangedListener;

    public CusEditText(Context context) {
        // Both shorter constructors chain to the three-argument one with editTextStyle, so
        // instances from code and from XML get the usual EditText style and the watcher.
        this(context, null);
    }

    public CusEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until setOnTextChanged is called, text changes are not reported anywhere.
                if (onTextChangedListener != null) {
                    onTextChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnTextChanged(OnTextChangedListener listener) {
        this.onTextChangedListener = listener;
    }
}
