/*
 * Progress-message dialog that ignores outside touches; its text starts as a fixed default message
 * and setMessage can replace it.
 */
package app.popup;

import android.content.Context;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;

public class LoadingDialog extends BaseDialog {

	private TextView messageText;

	public LoadingDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
		messageText = (TextView) getDialog().findViewById(R.id.tv_show);
		messageText.setText("正在请求,请稍等...");
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_pro;
	}

	public void setMessage(String message) {
		this.messageText.setText(message);
	}
}
