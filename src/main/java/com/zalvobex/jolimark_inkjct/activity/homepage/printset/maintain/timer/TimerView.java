/*
 * Callbacks from TimerPresenter: showTime gets the parsed clock fields, and onStatus gets the
 * codes 2, 100, 101 or 102.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface TimerView extends BaseView2 {
    void showTime(int hour, int minute, int second);

    void onStatus(int state);
}
