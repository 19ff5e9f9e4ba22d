package com.zalvobex.jolimark_inkjct.view.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the items of a list or grid: each item gets half the space on every side.
 * The second argument, where given, is kept as the callers' count; the spacing itself does not
 * depend on it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int count;

    public SpaceItemDecoration(int space) {
        this(space, 0);
    }

    public SpaceItemDecoration(int space, int count) {
        this.space = space;
        this.count = count;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
