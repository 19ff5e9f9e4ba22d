package com.zalvobex.jolimark_inkjct.view.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the items of a list (one column) or of a grid with spanCount columns: the
 * space is left between columns and between rows, with half of it at the outer edges.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private int spanCount;

    public SpaceItemDecoration(int space) {
        this(space, 1);
    }

    public SpaceItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position < 0 ? 0 : position % spanCount;
        // Each column gets the same width: left + right is the same for all of them.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        outRect.top = position >= 0 && position < spanCount ? space : 0;
        outRect.bottom = space;
    }

    // files
    /** The list and grid of the file screens switch columns on the same decoration. */
    public void setSpanCount(int spanCount) {
        this.spanCount = Math.max(1, spanCount);
    }
}
