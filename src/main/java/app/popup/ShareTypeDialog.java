/*
 * Two-choice dialog for sharing a file as a PDF or as images. Both options are labelled with the
 * same size text and report to one listener.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;

import java.util.Locale;

public class ShareTypeDialog extends BaseDialog {

	private TextView sharePdfText;
	private TextView shareImgText;

	public ShareTypeDialog(Context context) {
		super(context);
		sharePdfText = (TextView) getDialog().findViewById(R.id.tv_share_pdf);
		shareImgText = (TextView) getDialog().findViewById(R.id.tv_share_img);
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_choose_share_type;
	}

	public void setOnShareClickListener(View.OnClickListener listener) {
		sharePdfText.setOnClickListener(listener);
		shareImgText.setOnClickListener(listener);
	}

	public void setFileSize(long fileSize) {
		// Divides by 1048576 (1024×1024), keeps two decimals in the default locale and appends MB;
		// for example, 3145728 becomes 3.00MB, shown with a comma separator in locales that use
		// one.
		String text = String.format(Locale.getDefault(), "%.2f", Double.valueOf(fileSize / 1048576f)) + "MB";
		shareImgText.setText(String.format(getContext().getString(R.string.share_img), text));
		sharePdfText.setText(String.format(getContext().getString(R.string.share_pdf), text));
	}
}
