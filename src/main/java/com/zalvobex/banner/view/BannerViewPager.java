/*
 * A ViewPager whose swiping can be turned off at runtime through setScrollable. Both touch hooks
 * share the same gate. When scrolling is off, or when no child page exists yet while item 0 is
 * current, they return false and leave the event to other views. Otherwise ViewPager handles the
 * event as usual.
 */
package com.zalvobex.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class BannerViewPager extends ViewPager {
    private boolean scrollable = true;    //可以滚动

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            //没有页面时不拦截触摸事件
            if (getCurrentItem() == 0 && getChildCount() == 0) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            //没有页面时不处理触摸事件
            if (getCurrentItem() == 0 && getChildCount() == 0) {
                return false;
            }
            return super.onTouchEvent(ev);
        }
        return false;
    }

    //设置Banner是否可以滑动
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

}
