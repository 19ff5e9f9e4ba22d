package com.zalvobex.jolimark_inkjct.view.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The spinning indicator shown while a photo loads. */
public class MaterialProgressBar extends ProgressBar {
    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
