/*
 * Callback pair that reports a copy starting and the list of copied paths.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import java.util.List;

public interface FileCopyCallback {
    void onCopyStarted();
    void onCopyFinished(List<String> path);
}
