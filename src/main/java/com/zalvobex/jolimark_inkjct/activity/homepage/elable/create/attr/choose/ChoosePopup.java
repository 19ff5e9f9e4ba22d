/*
 * Popup listing string choices from a ChoiceAdapter in a vertical RecyclerView with dividers,
 * closing when a touch ends above its content. The width/height constructor sets up
 * touch-to-dismiss and the list. The two item constructors build on it, creating the adapter,
 * attaching the caller's listener and installing it. getItem and setItems need one of those item
 * constructors, because only they create the adapter.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr.choose;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvobex.jolimark_inkjct.R;

import app.popup.BasePopup;

public class ChoosePopup extends BasePopup {

    private ChoiceAdapter adapter;
    private RecyclerView recyclerView;

    public ChoosePopup(Context context, int width, int height) {
        super(context, width, height);
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismiss when the touch is released above the popup content
                int height = getContentView().findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, not only the releases
                // that dismiss.
                return true;
            }
        });

        recyclerView = (RecyclerView) getContentView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    public ChoosePopup(Context context, String[] items, ChoiceAdapter
            .OnItemClickListener listener) {
        // Width and height of 0 are passed on to BasePopup; only the list setup from that
        // constructor is reused.
        this(context, 0, 0);
        adapter = new ChoiceAdapter(context, items);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
    }

    public ChoosePopup(Context context, int width, String[] items, ChoiceAdapter.OnItemClickListener listener) {
        this(context, width, 0);
        adapter = new ChoiceAdapter(context, items);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        // The inflated layout must contain the pop_layout and recyclerView views looked up in the
        // first constructor.
        return R.layout.popup_choose;
    }

    public String getItem(int position) {
        return adapter.getItem(position);
    }

    public void setItems(String[] items) {
        adapter.setItems(items);
    }

}
