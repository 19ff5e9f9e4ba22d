/*
 * Stores timer settings in preferences. The per-type keys are the type string plus a suffix, so
 * type "A" uses "A_timedown" and "A_timetype".
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

public class TimerStorePrefs extends BaseModelImpl implements TimerStore {


    @Override
    public void setDownTime(long time, String type) {
        preferences.putLong(type + "_timedown", time);
    }

    @Override
    public void setTimeType(int timeType, String type) {
        preferences.putInt(type + "_timetype", timeType);
    }

    @Override
    public long getDownTime(String type) {
        // An unset countdown reads as 0L. A null type still builds the key "null_timedown" through
        // string concatenation.
        return preferences.getLong(type + "_timedown", 0L);
    }

    @Override
    public void setTimeDm(long time) {
        preferences.putLong("timedm", time);
    }

    @Override
    public int getTimeType(String type) {
        // A timer type that was never set reads as 0.
        return preferences.getInt(type + "_timetype", 0);
    }

    @Override
    public long getTimeDm() {
        return preferences.getLong("timedm", 0L);
    }

}
