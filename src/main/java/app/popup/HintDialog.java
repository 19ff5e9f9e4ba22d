/*
 * Two-button prompt with a title and a hint text whose labels, colors and click listeners are set
 * by the caller. Touching outside does not close it, but the back key still does while it is
 * cancelable.
 */
package app.popup;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;

public class HintDialog extends BaseDialog {

	private Button cancelButton;
	private Button confirmButton;
	private TextView hintText;
	private TextView titleText;

	public HintDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
		titleText = (TextView) getDialog().findViewById(R.id.tv_text);
		hintText = (TextView) getDialog().findViewById(R.id.tv_hint);
		// bt_confirm and bt_cancel are the ids BaseDialog bound to dismiss. Setting a listener on
		// either through the setters below replaces that binding, so the listener must call
		// dismiss itself if the dialog should close.
		confirmButton = (Button) getDialog().findViewById(R.id.bt_confirm);
		cancelButton = (Button) getDialog().findViewById(R.id.bt_cancel);
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_hint;
	}

	public void setOnConfirmClickListener(View.OnClickListener listener) {
		this.confirmButton.setOnClickListener(listener);
	}

	public void setConfirmText(CharSequence confirmText) {
		this.confirmButton.setText(confirmText);
	}

	public void setConfirmText(String confirmText) {
		this.confirmButton.setText(confirmText);
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		this.cancelButton.setOnClickListener(listener);
	}

	public void setCancelText(String cancelText) {
		this.cancelButton.setText(cancelText);
	}

	public void enableLinkMovement() {
		// Applies to the title text, not the hint, so only links in the title become clickable.
		this.titleText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setHintText(CharSequence charSequence) {
		this.hintText.setText(charSequence);
	}

	public void setHintColor(int color) {
		this.hintText.setTextColor(color);
	}

	public void setTitleText(CharSequence charSequence) {
		this.titleText.setText(charSequence);
	}
}
