package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

/**
 * Called on the main thread; dstPath is null when the task fails.
 */
public interface ImageTaskListener {

    /**
     * 任务开始
     */
    void onTaskStart();

    /**
     * 任务结束
     * @param dstPath 目标文件路径
     */
    void onFinish(String dstPath);
}
