package com.zalvobex.jolimark_inkjct.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The SMS code button: after a code is sent it counts down (disabled, "60s", "59s", ...) and then
 * shows its own text again, so a new code can be asked for.
 */
public class DelayButton extends AppCompatButton {
    /** Seconds before another code can be asked for. */
    public static final int SECONDS = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence idleText;
    private int left;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left <= 0) {
                stopCountdown();
                return;
            }
            setText(left + "s");
            left--;
            handler.postDelayed(this, 1000);
        }
    };

    public DelayButton(Context context) {
        super(context);
    }

    public DelayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountdown() {
        if (idleText == null) {
            idleText = getText();
        }
        handler.removeCallbacks(tick);
        left = SECONDS;
        setEnabled(false);
        tick.run();
    }

    public void stopCountdown() {
        handler.removeCallbacks(tick);
        if (idleText != null) {
            setText(idleText);
        }
        setEnabled(true);
    }
}
