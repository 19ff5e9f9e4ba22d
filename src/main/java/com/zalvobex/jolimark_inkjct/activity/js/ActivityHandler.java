/*
 * Defines the lifecycle hooks a page bridge receives from its hosting activity.
 */
package com.zalvobex.jolimark_inkjct.activity.js;

import android.content.Intent;

public interface ActivityHandler {
    void onPageFinished();

    boolean onPermissionResult(int requestCode, boolean granted);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
