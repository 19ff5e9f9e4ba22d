package com.zalvobex.jolimark_inkjct.view.recycler;

import android.view.View;

/**
 * Row or tile click of the app's RecyclerView adapters: the clicked view and its position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
