package com.zalvobex.jolimark_inkjct.base.mvp;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.bean.MyConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.SharedPrefs;
import app.util.SystemUtils;

/**
 * Presenter for screens that need no model of their own: the first-run flag, the stored user,
 * file names and the save folder.
 */
public class BasePresenter2 extends BasePresenter {

    public BasePresenter2(Context context) {
        super(context);
    }

    /** Clears the first-run flag that FileImportModel.isFirstRun reads. */
    public void onGuideFinished() {
        SharedPrefs.getInstance().putBoolean("isFirst1", false);
    }

    public String getUserName() {
        return SharedPrefs.getInstance().getString("nickname");
    }

    public String getHeadUrl() {
        return SharedPrefs.getInstance().getString(MyConstants.IMGURL);
    }

    public String generateFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    public String getSavePath() {
        File dir = new File(SystemUtils.getAppStorageDir(), MyConstants.SAVE_FOLDER);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
