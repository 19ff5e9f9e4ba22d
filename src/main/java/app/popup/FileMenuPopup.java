/*
 * Full-screen popup menu for one list item. Releasing a touch above the menu panel, or tapping
 * cancel, closes it, while share, rename and delete all report to one listener that can tell them
 * apart by view id. The caller records the item's position with setPosition so that the listener
 * can read it back through getPosition.
 */
package app.popup;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zalvobex.jolimark_inkjct.R;

public class FileMenuPopup extends BasePopup {

	private int position;
	private Button shareButton;

	public FileMenuPopup(Context context) {
		super(context,-1, -1);
		getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = getContentView().findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consumes every touch on the backdrop, whether or not it dismisses.
				return true;
			}
		});
		shareButton = (Button) getContentView().findViewById(R.id.bt_menu_share);
		getContentView().findViewById(R.id.bt_menu_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	@Override
	public int getLayoutId() {
		return R.layout.popup_grid_item_menu;
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(boolean isThumbnail,int position) {
		this.position = position;
	}

	public void setOnMenuClickListener(View.OnClickListener listener) {
		shareButton.setOnClickListener(listener);
		getContentView().findViewById(R.id.bt_menu_rename).setOnClickListener(listener);
		getContentView().findViewById(R.id.bt_menu_del).setOnClickListener(listener);
	}
}
