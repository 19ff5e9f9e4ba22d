package com.zalvobex.jolimark_inkjct.activity.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other.ChooseNeedlePrintActivity;
import com.zalvobex.jolimark_inkjct.activity.init.blueset.BlueSetActivity;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

/**
 * Picks the printer a print screen prints on (started for result; the chosen SBInfo goes back under
 * "data"). It lists the LAN printers found by discovery merged with the user's cloud printers, and a pick
 * goes through PrinterListPresenter.selectPrinter: a LAN printer answers the status command and returns
 * for local printing, one that needs its password goes to CodeActivity first, a remote one returns for
 * cloud printing, and a Bluetooth one opens its status page. The list screen is the needle printers' one.
 */
public class ChooseDevicesActivity extends ChooseNeedlePrintActivity {
    private static final int REQUEST_CODE = 2;
    /** A printer was picked here (goMainForLocal otherwise means the login has expired). */
    private boolean chosen;

    @Override
    protected void loadPrinters() {
        getPresenter().refreshPrinters();
    }

    @Override
    public void onItemClick(View parent, int position) {
        chosen = true;
        getPresenter().selectPrinter(position);
    }

    /** The printer needs its password. */
    @Override
    public void showDevice(SBInfo device) {
        Intent intent = new Intent(this, CodeActivity.class);
        intent.putExtra("data", device);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /** A Bluetooth printer: its status page. */
    @Override
    public void showDeviceDetail(SBInfo device) {
        Intent intent = new Intent(this, BlueSetActivity.class);
        intent.putExtra("data", device);
        startActivity(intent);
    }

    @Override
    public void goMainForLocal() {
        if (chosen) {
            returnChosen();
        } else {
            super.goMainForLocal();
        }
    }

    @Override
    public void goMainForRemote() {
        returnChosen();
    }

    private void returnChosen() {
        Intent data = new Intent();
        data.putExtra("data", getPresenter().getCurrentPrinter());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The password was right and the printer is bound: it is printed on over the LAN.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            getPresenter().navigateToPage(1);
        }
    }

    @Override
    protected void onDestroy() {
        if (getPresenter() != null) {
            getPresenter().release();
        }
        super.onDestroy();
    }
}
