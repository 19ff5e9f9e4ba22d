/*
 * Callback that receives the index of the page that just became selected.
 */
package com.zalvobex.banner.listener;

public interface PageSelectListener {
    void onPageSelected(int position);
}
