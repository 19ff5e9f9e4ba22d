/*
 * Bottom popup holding three seek bars whose values go to a PixelListener. The first bar runs
 * 0..200 and is reported shifted down by 100, so its midpoint maps to 0. The other two run 0..100
 * and are reported as they are. resetProgress restores every bar to its midpoint, and showAtBottom
 * places the popup horizontally centred at the bottom of the anchor's window.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import app.util.SystemUtils;

import com.zalvobex.jolimark_inkjct.R;

public class ImagePixelPopup extends BasePopup {

	PixelListener listener;
	private SeekBar offsetSeekBar;
	private SeekBar secondSeekBar;
	private SeekBar thirdSeekBar;
	private int height;

	public ImagePixelPopup(Context context, View anchor) {
		// Full width, wrap-content height, and an animation style of -1 that is passed straight to
		// setAnimationStyle.
		super(context, -1, 0, -1);
		initSeekBars(getContentView());
	}

	private void initSeekBars(View v) {
		// Replaces the background that BasePopup set with a fully transparent one (color 0).
		getPopupWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.offsetSeekBar = v.findViewById(R.id.seekBar1);
		this.secondSeekBar = v.findViewById(R.id.seekBar2);
		this.thirdSeekBar = v.findViewById(R.id.seekBar3);
		resetProgress();
		height = v.getMeasuredHeight();
		// listener is called only when stopping to seek
		this.offsetSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() { // nothing to do while changing

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					}

					// nothing to do on start
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// report the progress shifted to the range -100..100
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// setListener must have been called before the first release, because
						// listener is read without a null check. Example: progress 150 gives an
						// offset of 50, and progress 0 gives -100.
						listener.onOffsetChanged(seekBar.getProgress() - 100);
					}
				});
		this.secondSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() { // nothing to do while changing

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						listener.onSecondValueChanged(seekBar.getProgress());
					}
				});
		this.thirdSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() { // nothing to do while changing

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						listener.onThirdValueChanged(seekBar.getProgress());
					}
				});
	}

	@Override
	public int getLayoutId() {
		return R.layout.popup_imagepixel;
	}

	public void resetProgress() {
		this.offsetSeekBar.setMax(200);
		this.offsetSeekBar.setProgress(100);
		this.secondSeekBar.setMax(100);
		this.secondSeekBar.setProgress(50);
		this.thirdSeekBar.setMax(100);
		this.thirdSeekBar.setProgress(50);
	}

	public void setListener(PixelListener listener) {
		this.listener = listener;
	}

	public void showAtBottom(View anchor) {
		// Recomputes the vertical offset from 100 dp on each call, overwriting the earlier
		// measured height, and passes it as the y offset.
		this.height = SystemUtils.dpToPx(getContext(), 100.0f);
		showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, this.height);
	}

	public interface PixelListener {
		void onOffsetChanged(int offset);

		void onSecondValueChanged(int k);

		void onThirdValueChanged(int k);
	}
}
