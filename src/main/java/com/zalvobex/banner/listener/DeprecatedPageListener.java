/*
 * Callback carrying the index of a newly selected page; marked deprecated.
 */
package com.zalvobex.banner.listener;

@Deprecated
public interface DeprecatedPageListener {
    void onPageSelected(int position);
}
