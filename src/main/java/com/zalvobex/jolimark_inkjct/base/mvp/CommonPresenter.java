package com.zalvobex.jolimark_inkjct.base.mvp;

import android.content.Context;

import java.io.File;

/**
 * Presenter shared by simple screens: the folder that holds the label images.
 */
public class CommonPresenter extends BasePresenter2 {

    public CommonPresenter(Context context) {
        super(context);
    }

    public String getImageDirPath() {
        File dir = new File(getSavePath(), "image");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
