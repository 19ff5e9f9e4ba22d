/*
 * Single-button variant of the hint dialog with a title and a hint text, which ignores touches
 * outside it.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;

public class SimpleHintDialog extends BaseDialog {

	private Button confirmButton;
	private TextView hintText;
	private TextView titleText;

	public SimpleHintDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
		titleText = (TextView) getDialog().findViewById(R.id.tv_text);
		hintText = (TextView) getDialog().findViewById(R.id.tv_hint);
		// bt_confirm1 is not an id that BaseDialog binds, so tapping it runs only the listener set
		// through setOnConfirmClickListener and closes nothing unless that listener calls dismiss.
		confirmButton = (Button) getDialog().findViewById(R.id.bt_confirm1);
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_hint2;
	}

	public void setOnConfirmClickListener(View.OnClickListener listener) {
		this.confirmButton.setOnClickListener(listener);
	}

	public void setHintText(CharSequence charSequence) {
		this.hintText.setText(charSequence);
	}

	public void setTitleText(CharSequence charSequence) {
		this.titleText.setText(charSequence);
	}
}
