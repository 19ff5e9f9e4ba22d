/*
 * Dialog with two radio choices for print mode and a print button. The caller gives the button a
 * click listener through setPrintListener and reads the choice with getPrintMode. The constructor
 * finds all three views in the dialog's layout and makes this class the radios' check listener,
 * which keeps them mutually exclusive.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zalvobex.jolimark_inkjct.R;

public class PrintModeDialog extends BaseDialog implements RadioButton.OnCheckedChangeListener {

    private RadioButton firstRadio;
    private RadioButton secondRadio;
    private Button printButton;

    public PrintModeDialog(Context context) {
        super(context);
        firstRadio = (RadioButton) getDialog().findViewById(R.id.rb1);
        secondRadio = (RadioButton) getDialog().findViewById(R.id.rb2);
        printButton = (Button) getDialog().findViewById(R.id.bt_print);
        firstRadio.setOnCheckedChangeListener(this);
        secondRadio.setOnCheckedChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_xz;
    }

    /**
     * Returns 2 whenever the first radio is unchecked, including when neither radio is checked.
     */
    public int getPrintMode() {
        if (firstRadio.isChecked()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a button becoming checked acts. Unchecking the other button fires this listener
        // again with isChecked false, which is ignored, so the calls do not loop.
        if (isChecked) {
            if (buttonView.getId() == R.id.rb1) {
                secondRadio.setChecked(false);
            } else {
                firstRadio.setChecked(false);
            }
        }
    }

    public void setPrintListener(View.OnClickListener listener) {
        printButton.setOnClickListener(listener);
    }
}
