/*
 * Declares timer storage: a countdown time and a timer type kept per string key, plus a single
 * global timedm value.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

interface TimerStore extends BaseModel {

    void setDownTime(long time, String type);

    void setTimeType(int timeType, String type);

    long getDownTime(String type);

    void setTimeDm(long time);

    int getTimeType(String type);

    long getTimeDm();

}
