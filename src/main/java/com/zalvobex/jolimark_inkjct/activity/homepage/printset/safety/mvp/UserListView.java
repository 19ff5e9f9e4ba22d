/*
 * Callbacks for a finished load, and for a confirmed remove (2) or add (3).
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface UserListView extends BaseView2 {
    void onUserRemoved(int action);

    void onUserListLoaded();
}
