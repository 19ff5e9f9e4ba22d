package com.zalvobex.jolimark_inkjct.view.recycler;

import android.view.View;

/** A click on an item of a list (the view clicked and the item's position). */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
