package com.zalvobex.jolimark_inkjct.base.mvp;

/**
 * Parent of the screens' view contracts.
 */
public interface BaseView2 extends BaseView {
}
