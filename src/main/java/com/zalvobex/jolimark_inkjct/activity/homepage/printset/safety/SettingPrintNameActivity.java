/*
 * Renames a printer. The edit field starts with the current name, and a text watcher strips every
 * character that is not an ASCII letter, a digit or in the U+4E00–U+9FA5 range. The tick button
 * checks that the name is non-empty and changed, then sends it according to the connection mode. A
 * local rename is answered by onDeviceReset and a cloud update by onEmailBound. Both paths end by
 * saving the name, setting RESULT_OK and finishing.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FtpRepositoryImpl;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.BindStatusPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp.BindStatusView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

///更改打印机名
public class SettingPrintNameActivity extends PresenterActivity<BindStatusPresenter> implements BindStatusView {
    private EditText nameEdit;
    private String newName;
    private String oldName;
    /**
     * 2 submits the name straight away with the "sn" extra. Any other value goes through
     * sendRenameCommand first.
     */
    private int mode;


    /**
     * Removes every character outside 0-9, a-z, A-Z and U+4E00–U+9FA5, then trims the result. For
     * example, "HP-01 打印" becomes "HP01打印", because the hyphen and the space are both dropped. A
     * null name throws, since the matcher needs a string.
     */
    public static String filterName(String name) {
        String regex = "[^0-9a-zA-Z\u4e00-\u9fa5]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(name);
        name = matcher.replaceAll("").trim();
        return name;
    }

    @Override
    public void onEmailBound() {
        SystemUtils.showToast(this, "打印机名修改成功");
        // The new name is stored locally only after the presenter confirms the change.
        getPresenter().savePrinterName(newName);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDeviceReset() {
        // If a cloud code (zs_code) is pending, the name still has to be submitted with the "sn"
        // extra. Without one, the change is finished here.
        if (!TextUtils.isEmpty(new FtpRepositoryImpl().getZsCode())) {
            getPresenter().updatePrinterName(newName, getIntent().getStringExtra("sn"));
        } else {
            SystemUtils.showToast(this, "打印机名修改成功");
            getPresenter().savePrinterName(newName);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_name;
    }

    @Override
    protected void initView() {
        // Read once here, so a mode change while the screen is open does not affect onClick.
        mode = getPresenter().getConnectionMode();
        // Used by the same-name check in onClick, so getPrinterName() must not return null.
        oldName = getPresenter().getPrinterName();
        nameEdit.setText(oldName);
        // Puts the cursor after the prefilled name.
        nameEdit.setSelection(nameEdit.length());
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Calling setText here fires this watcher again. The second pass finds filtered text
            // equal to itself, so the loop stops. Typing "ab!" leaves "ab" with the cursor at the
            // end.
            @Override
            public void onTextChanged(CharSequence s, int start, int befo, int count) {
                String text = nameEdit.getText().toString();
                String content = filterName(text);
                if (!text.equals(content)) {
                    nameEdit.setText(content);
                    nameEdit.setSelection(content.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        nameEdit = findViewById(R.id.et_name);
    }

    @Override
    protected BindStatusPresenter createPresenter() {
        return new BindStatusPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_gou:
                // Stored in a field because the callbacks that finish the change read newName
                // later.
                newName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    SystemUtils.showToast(this, "打印机名称不为空");
                    return;
                }
                // Compared after trimming, so adding only trailing spaces counts as the same name.
                if (oldName.equals(newName)) {
                    SystemUtils.showToast(this, "输入的打印机名称不能与之前的相同");
                    return;
                }
                // Over the LAN only when a printer was chosen there (mode 1); else through the cloud.
                if (mode != 1) {
                    getPresenter().updatePrinterName(newName, getIntent().getStringExtra("sn"));
                } else {
                    getPresenter().sendRenameCommand(newName);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
