/*
 * Full-screen popup with four sort rows (time and name, each ascending and descending) and a
 * cancel button. A finger lifted above the pop_layout panel, or the cancel button, dismisses it.
 * The four rows all share the one listener given to setSortListener.
 */
package app.popup;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvobex.jolimark_inkjct.R;

public class SortPopup extends BasePopup {

    public SortPopup(Context context) {
        super(context, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        getContentView().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The top edge of pop_layout is read on each touch, so taps anywhere above the
                // panel close the popup.
                int mBottom = getContentView().findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < mBottom) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        getContentView().findViewById(R.id.bt_sort_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_sort;
    }

    /**
     * The four rows have no click handler until this is called. The one listener must tell the
     * rows apart by view id, and the rows do not dismiss the popup themselves.
     */
    public void setSortListener(View.OnClickListener listener) {
        getContentView().findViewById(R.id.lin_time_sort_up).setOnClickListener(listener);
        getContentView().findViewById(R.id.lin_time_sort_down).setOnClickListener(listener);
        getContentView().findViewById(R.id.lin_name_sort_up).setOnClickListener(listener);
        getContentView().findViewById(R.id.lin_name_sort_down).setOnClickListener(listener);
    }
}
