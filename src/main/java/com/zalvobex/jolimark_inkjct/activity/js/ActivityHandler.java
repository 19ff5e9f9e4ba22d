package com.zalvobex.jolimark_inkjct.activity.js;

import android.content.Intent;

public interface ActivityHandler {
    void onPageDestroy();

    boolean onKeyEvent(int code, boolean isUp);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
