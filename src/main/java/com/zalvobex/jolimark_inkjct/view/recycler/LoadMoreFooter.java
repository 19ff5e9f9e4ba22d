/*
 * A footer view driven by SwipeRecyclerView's load-more callbacks, each of which sets the
 * visibility and the single text line. onWaitToLoadMore keeps the listener, and a later click
 * shows the loading text and calls it, so a tap after an error or while waiting asks for the next
 * page. Before the first onWaitToLoadMore, a click does nothing.
 */
package com.zalvobex.jolimark_inkjct.view.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * The footer of a paged SwipeRecyclerView: shows "loading", "no more" or the error, and a tap
 * after an error or while waiting asks for the next page.
 */
public class LoadMoreFooter extends LinearLayout implements SwipeRecyclerView.LoadMoreView, View.OnClickListener {
    private final TextView textView;
    private SwipeRecyclerView.LoadMoreListener listener;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 12 dp of padding on every side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        textView = new TextView(context);
        addView(textView);
        // Hidden until the first load callback arrives.
        setVisibility(GONE);
        setOnClickListener(this);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        textView.setText("正在加载...");
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        if (!hasMore) {
            setVisibility(VISIBLE);
            // With no data the footer stays visible but shows no text; otherwise it shows the
            // no-more text.
            textView.setText(dataEmpty ? "" : "没有更多了");
        } else {
            // INVISIBLE keeps the footer's height while more pages remain.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        this.listener = loadMoreListener;
        setVisibility(VISIBLE);
        textView.setText("点击加载更多");
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        // Falls back to the retry text when the message is null or empty.
        textView.setText(TextUtils.isEmpty(errorMessage) ? "加载失败,点击重试" : errorMessage);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The loading text is shown first, and then the next page is asked for.
            onLoading();
            listener.onLoadMore();
        }
    }
}
