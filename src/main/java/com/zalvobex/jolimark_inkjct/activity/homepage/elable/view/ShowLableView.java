package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.SystemUtils;

public class ShowLableView extends AppCompatImageView{
    private int screenWidth;

    public ShowLableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always square: half of the screen width after subtracting the 50 passed to
        // dpToPx. The parent's specs are ignored.
        int width = (screenWidth - SystemUtils.dpToPx(getContext(), 50)) / 2;
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }

}
