/*
 * Non-cancelable dialog showing a progress bar with a count label, whose two buttons report to one
 * caller-supplied listener. The back key does not close it, and BaseDialog's auto-dismiss does not
 * cover these button ids, so closing is up to the caller.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;

public class DownloadDialog extends BaseDialog {

	private Button cancelButton;
	private Button confirmButton;
	private ProgressBar progressBar;
	private TextView progressText;

	public DownloadDialog(Context context) {
		super(context);
		setCancelable(false);
		progressBar = (ProgressBar) getDialog().findViewById(R.id.progressBar);
		progressText = (TextView) getDialog().findViewById(R.id.tv_progress);
		cancelButton = (Button) getDialog().findViewById(R.id.bt_down_cancel);
		confirmButton = (Button) getDialog().findViewById(R.id.bt_down_confirm);
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_download;
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		confirmButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
	}

	public void updateProgress(int maxProgress,int progress) {
		// Max is set before progress because ProgressBar clamps progress to the current max; the
		// label then reads progress/max, for example 30/120.
		progressBar.setMax(maxProgress);
		progressBar.setProgress(progress);
		progressText.setText(progress + "/" + maxProgress);
	}


}
