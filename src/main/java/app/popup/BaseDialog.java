/*
 * Abstract base that builds an Android Dialog from a subclass layout and controls how it closes.
 * The constructor creates the dialog at once with the translucent style and exit animation, sets
 * the content from getLayoutId, and wires two ways to close it: the back key, on release and not
 * repeated, while the cancelable flag is set, and taps on any views with ids bt_confirm or
 * bt_cancel. Subclasses then find their own views through getDialog.
 */
package app.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.zalvobex.jolimark_inkjct.R;

public abstract class BaseDialog {
	private Context context;
	private Dialog dialog;
	/**
	 * Gates the back-key listener; setCancelable keeps it in step with the Dialog's own cancelable
	 * state.
	 */
	private boolean cancelable = true;

	int dialogId;

	public BaseDialog(Context context)
	{
		this.context = context;
		// Runs inside the super constructor, so a subclass getLayoutId must not depend on its own
		// instance fields, which are not yet assigned.
		createDialog(-1);
	}

	public abstract int getLayoutId();

	private void createDialog(int style) {
		// -1 selects the default translucent style; any other value is used as the theme as given.
		this.dialog = new Dialog(context,
				(style == -1) ? R.style.translucentDialogStyle : style);
		this.dialog.getWindow()
				.setWindowAnimations(R.style.exitAnimDialog);

		// No title required
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.dialog.setContentView(getLayoutId());
		this.dialog.setCanceledOnTouchOutside(true);

		this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			// attach back button to cancel the dialog
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_UP)
						&& (event.getRepeatCount() == 0)
						&& cancelable) {
					arg0.dismiss();
					return true;
				}
				return false;
			}
		});
		// Either view may be missing from a layout, and bindDismissClick skips null; a subclass
		// that later sets its own click listener on these ids replaces the dismiss binding.
		View btnConfirm = dialog.findViewById(R.id.bt_confirm);
		View btnCancel = dialog.findViewById(R.id.bt_cancel);
		bindDismissClick(btnConfirm);
		bindDismissClick(btnCancel);
	}

	private void bindDismissClick(View view) {
		if (view != null)
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	public Context getContext() {
		return this.context;
	}

	public Dialog getDialog() {
		return this.dialog;
	}

	public int getDialogId() {
		return this.dialogId;
	}

	public boolean isShowing() {
		return this.dialog.isShowing();
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		this.dialog.setCancelable(cancelable);
	}

	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	public void setDialogId(int dialogId) {
		this.dialogId = dialogId;
	}

	/**
	 * Ignored while not cancelable, so the built-in back-key listener stays; when cancelable, the
	 * given listener replaces that back-key handling entirely.
	 */
	public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
		if (cancelable)
			this.dialog.setOnKeyListener(listener);
	}

	public void show() {
		this.dialog.show();
	}

}
