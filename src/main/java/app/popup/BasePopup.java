/*
 * Abstract base that inflates a subclass layout into a PopupWindow and reports its visibility.
 * Every constructor funnels into initPopup, which calls getLayoutId before any subclass field is
 * set, maps the size codes, and applies the animation, background, outside-touch and non-focusable
 * settings. showBelow and showAtLocation notify the optional VisibilityCallback with true after
 * showing. The window's dismiss listener runs the onPopupDismissed hook with false and then
 * notifies the callback with false, whatever caused the dismissal.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zalvobex.jolimark_inkjct.R;

public abstract class BasePopup {

	private Context context;
	private View contentView;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private VisibilityCallback callback;

	/**
	 * Width and height of -1 make the popup fill its parent in both directions.
	 */
	public BasePopup(Context context) {
		initPopup(context, -1, -1,
				R.style.PopupScaleAnimation);
	}

	public BasePopup(Context context, int width, int height) {
		initPopup(context, width, height,
				R.style.PopupScaleAnimation);
	}

	public BasePopup(Context context, int width, int height,
					 int animaStyle) {

		initPopup(context, width, height, animaStyle);
	}

	public void dismiss() {
		this.popupWindow.dismiss();
	}

	public abstract int getLayoutId();

	public Context getContext() {
		return this.context;
	}

	public View getContentView() {
		return this.contentView;
	}

	public PopupWindow getPopupWindow() {
		return this.popupWindow;
	}

	private void initPopup(Context context, int width, int height,
						   int animaStyle) {

		this.context = context;

		this.inflater = LayoutInflater.from(context);
		this.contentView = this.inflater.inflate(getLayoutId(), null);
		// 0 becomes -2 (wrap content) and -1 stays -1 (match parent); other values pass through as
		// pixel sizes. For example, ImagePixelPopup passes width -1 and height 0, which gives full
		// width and wrap-content height.
		if (width == 0) {
			width = -2;
		} else if (width == -1) {
			width = -1;
		}
		if (height == 0) {
			height = -2;
		} else if (height == -1) {
			height = -1;
		}
		this.popupWindow = new PopupWindow(this.contentView, width,
				height);
		this.popupWindow.setAnimationStyle(animaStyle);
		this.popupWindow.setBackgroundDrawable(new ColorDrawable(0xF0C5BDBD));
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setFocusable(false);
		this.popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						onPopupDismissed(false);
						if (callback != null)
							callback.onVisibilityChanged(popupWindow, false);
					}
				});
	}

	public boolean isShowing() {
		return this.popupWindow.isShowing();
	}

	/**
	 * Hook for subclasses, called on every dismissal before the callback; empty here.
	 */
	protected void onPopupDismissed(boolean hasAnim) {
	}

	public void setCallback(VisibilityCallback callback) {
		this.callback = callback;
	}

	public void showBelow(View v) {
		this.popupWindow.showAsDropDown(v);
		if (callback != null)
			callback.onVisibilityChanged(popupWindow, true);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		this.popupWindow.showAtLocation(parent, gravity, x, y);
		if (callback != null)
			callback.onVisibilityChanged(popupWindow, true);
	}

	public interface VisibilityCallback {

		void onVisibilityChanged(PopupWindow popupWindow, boolean status);

	}
}
