/*
 * Dialog fragment that asks for a new file name. newInstance stores the current name and a hint in
 * the arguments, onCreate copies them into fields, and onCreateDialog builds the view from those
 * fields, so instances must come from newInstance. Confirming an empty or non-matching name shows
 * a toast and leaves the dialog open; otherwise the name goes to the listener, and the dialog
 * closes only when the listener returns true.
 */
package app.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.SystemUtils;

import com.zalvobex.jolimark_inkjct.R;

public class RenameDialogFragment extends DialogFragment implements View.OnClickListener {

	private EditText nameEdit;
	private TextView hintView;
	private OnConfirmListener listener;
	private String fileName;
	private String hint;

	// create a new instance with the given name and hint as arguments
	public static RenameDialogFragment newInstance(String name, String hint) {
		RenameDialogFragment fragment = new RenameDialogFragment();
		Bundle data = new Bundle();
		data.putString("name", name);
		data.putString("hint", hint);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.ActivityDialogStyle);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_rename, null);
		nameEdit = view.findViewById(R.id.et_name);
		hintView = view.findViewById(R.id.tv_hint);
		hintView.setText(hint);
		nameEdit.setText(fileName);
		// Places the cursor after the prefilled name, so typing appends to it.
		nameEdit.setSelection(nameEdit.length());
		view.findViewById(R.id.bt_cancel).setOnClickListener(this);
		view.findViewById(R.id.bt_confirm).setOnClickListener(this);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void setListener(OnConfirmListener listener) {this.listener = listener;}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is dereferenced directly, so the fragment needs arguments set before
		// onCreate; keys that are missing fall back to empty strings.
		fileName = getArguments().getString("name", "");
		hint = getArguments().getString("hint", "");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_cancel) {
			dismiss();
			return;
		}
		fileName = nameEdit.getText().toString();
		if (TextUtils.isEmpty(fileName)) {
			SystemUtils.showToast(getContext(), "文件名不能为空");
			return;
		}
		if (!SystemUtils.matchesBoundedPattern(fileName)) {
			SystemUtils.showToast(getContext(), "文件名不合法");
			return;
		}
		// A null listener, or one that returns false, keeps the dialog open with the typed text.
		if (listener != null && listener.onConfirm(fileName)) {
			dismiss();
		}
	}

	public interface OnConfirmListener {

		boolean onConfirm(String newName);
	}
}
