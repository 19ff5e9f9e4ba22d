/*
 * Keeps a selected adapter position in step with scrolling. Setting an adapter resets the
 * selection, selects initPos and scrolls it into place. When a scroll settles, the item the
 * LinearSnapHelper would snap to becomes the selection. Both paths call the listener only when the
 * position actually changes.
 */
package com.zalvobex.jolimark_inkjct.view.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal strip that keeps the selected item in the centre: a fling snaps to an item, which
 * becomes the selection, and the listener hears each new selection.
 */
public class AutoLocateHorizontalView extends RecyclerView {
    private OnSelectedPositionChangedListener listener;
    /**
     * -1 means nothing is selected yet.
     */
    private int selectedPosition = -1;
    private int initPos;
    /**
     * Snaps flings so that one item ends centred, and also finds the settled item in
     * onScrollStateChanged.
     */
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();

    public AutoLocateHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
        // Lets items draw into the padding, so edge items can still be seen while they scroll
        // through it.
        setClipToPadding(false);
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        this.listener = listener;
    }

    /** The item selected when the adapter is set. */
    public void setInitPos(int position) {
        this.initPos = position;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Cleared so the listener hears initPos even when it equals the old selection.
        selectedPosition = -1;
        setSelectedPosition(initPos);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // A missing adapter or an out-of-range position is ignored and leaves the selection as it
        // was.
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) return;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            // Places the item a third of the width from the left; before layout getWidth is 0, so
            // the item lands at the left edge.
            int offset = getWidth() / 3;
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
        }
        if (position != selectedPosition) {
            selectedPosition = position;
            if (listener != null) listener.onSelectedPositionChanged(position);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            android.view.View centre = snapHelper.findSnapView(getLayoutManager());
            if (centre != null) {
                int position = getChildAdapterPosition(centre);
                // A view without a known adapter position gives NO_POSITION, and such a settle is
                // ignored.
                if (position != NO_POSITION && position != selectedPosition) {
                    selectedPosition = position;
                    if (listener != null) listener.onSelectedPositionChanged(position);
                }
            }
        }
    }

    public interface OnSelectedPositionChangedListener {
        void onSelectedPositionChanged(int position);
    }
}
