/*
 * Full-screen menu popup with the default scale animation. Releasing a touch above the menu panel,
 * or tapping cancel, closes it, and the three menu entries share one caller-supplied listener.
 */
package app.popup;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;

public class MorePopup extends BasePopup {

	public MorePopup(Context context) {
		super(context);
		getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top edge is the boundary, and y is relative to the content view, so
				// only touches released in the area above the panel dismiss.
				int height = getContentView().findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		getContentView().findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.popup_more;
	}

	public void setOnMenuClickListener(View.OnClickListener listener) {
		getContentView().findViewById(R.id.tv_pt).setOnClickListener(listener);
		getContentView().findViewById(R.id.tv_export).setOnClickListener(listener);
		getContentView().findViewById(R.id.tv_move).setOnClickListener(listener);
	}
}
