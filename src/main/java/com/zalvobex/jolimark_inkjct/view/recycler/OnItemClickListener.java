package com.zalvobex.jolimark_inkjct.view.recycler;

import android.view.View;

/** A click on a RecyclerView item: the item's view and its adapter position. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
