/*
 * Talks to a printer over Bluetooth through BlueBase to read its Wi-Fi details and passes the
 * replies to WifiConfigView. startConnect registers this presenter as the data listener and asks
 * BlueBase to read characteristic 3. Replies to commands sent by selectMode and resetBuffer come
 * back in onDataReceived, and progress for command ids 50, 52, 54 and 59 reaches onProgress. A
 * command 50 reply can span several parts: pendingData gathers them, command 59 replies are
 * appended, and the joined bytes are shown once a part marks the end.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;

import app.bluetooth.BlueBase;
import app.bluetooth.BlueData;
import app.bluetooth.BlueDataListener;
import app.bluetooth.CommandFactory;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;

public class WifiConfigPresenter extends BasePresenter<WifiConfigView, Object> implements BlueDataListener {
    /**
     * Set in the constructor and nulled in detachView; only onProgress checks for null, so the
     * other methods must not run after detach.
     */
    private BlueBase sender;
    /**
     * Bytes of a multi-part command 50 reply gathered so far; cleared by resetBuffer.
     */
    byte []pendingData;
    public WifiConfigPresenter(Context context) {
        super(context);
        sender=new BlueBase(context);
        // Sets the inherited connection type to 3 for this presenter.
        connectType=3;
    }

    @Override
    public void attachView(WifiConfigView view) {
        super.attachView(view);
        model = new WifiConfigModel(getContext());
    }

    public void releaseAll() {
        sender.releaseAll();
    }

    public String getDeviceName(){
        // A null device name becomes an empty string.
        return sender.getDeviceName()!=null ? sender.getDeviceName() : "";
    }

    @Override
    public void onDataReceived(int cmd, int status, byte[] data) {
        // Returns early once detached, so replies arriving after detachView are dropped.
        if (getView() == null) {
            return;
        }
        // Command 0 carries three flags, which BlueData.parseExtraFlags reads from the payload.
        if (cmd == 0){
            BlueData d=BlueData.parseExtraFlags(data);
            getView().showDeviceParams(d.flagA,d.flagB,d.flagC);
        }else if (cmd==52||cmd==54) {
            getView().showWifiSsid(BlueData.parseValue(data).value);
        }else if(cmd==50&&status==1){
            // The first part is saved even when it is shown at once, so a later command 59 reply
            // has something to append to.
            pendingData = data;
            // A part longer than 50 bytes counts as complete and is shown at once.
            if (data.length>50){
                byte[] dse=data;
                getView().showResult(BlueData.fromString(dse).ssid);
            }else {

                    // an incomplete packet: ask the device for the next part
                    if ( data[data.length-1]!=0&&data.length>=20) {
                        // For example, a 20-byte part whose last byte is nonzero sends another
                        // query, while a 19-byte part or a part ending in 0 is shown as is.
                        BlueData blueData= CommandFactory.createStatusQuery();
                        sender.sendData(blueData);
                    } else {
                        getView().showResult(BlueData.fromString(data).ssid);
                    }


            }
        }else if (cmd==59&&status==1){
            // A reply whose first byte is 0 adds nothing, and the parts already gathered in
            // pendingData are shown.
            if (data[0]==0){
                getView().showResult(BlueData.fromString(pendingData).ssid);
            }else {
                // Joins pendingData and the new part, in that order; for example, 20 pending bytes
                // plus a 20-byte part give 40 bytes.
                byte []dse=new byte[pendingData.length+data.length];
                System.arraycopy(pendingData,0,dse,0,pendingData.length);
                System.arraycopy(data,0,dse,pendingData.length,data.length);
                // Uses the same end test as the first part, but applies it to the new part alone,
                // not to the joined array.
                if ( data[data.length-1]!=0&&data.length>=20) {
                    pendingData = dse;
                    BlueData blueData= CommandFactory.createStatusQuery();
                    sender.sendData(blueData);
                } else {
                    getView().showResult(BlueData.fromString(dse).ssid);
                }
            }
        } else if (status == -1) {
            // Reached for any command not matched above, including 50 or 59 with a status other
            // than 1; only status -1 reports an error, and the rest are dropped.
            onError();
        }
    }

    public void selectMode(int selectedPos){
        if (selectedPos==0){
            // Position 0 sends the info query; every other position sends the version query.
            BlueData blueData= CommandFactory.createInfoQuery();
            sender.sendData(blueData);
        }else {
            BlueData blueData= CommandFactory.createVersionQuery();
            sender.sendData(blueData);
        }
    }

    public void resetBuffer() {
        // Drops any partly gathered reply before sending the time query, so the next command 50
        // reply starts a new buffer.
        pendingData=null;
        BlueData blueData= CommandFactory.createTimeQuery();
        sender.sendData(blueData);
    }

    @Override
    public void onConnected() {
        if (getView() != null) {
            // The view gets link state 0 from onConnected, 1 from onDisconnected and 2 from
            // onError.
            getView().setLinkState(0);
        }

    }

    @Override
    public void onDisconnected() {
        if (getView() != null) {
            getView().setLinkState(1);
        }
    }

    @Override
    public void onError() {
        if (getView() != null) {
            getView().setLinkState(2);
        }
    }

    @Override
    public void onProgress(int id, int progress) {
        if (sender == null) {
            return;
        }
        // For commands 50, 52, 59 and 54 at progress 3, the presenter reads characteristic 1 and
        // reports connected only when that read returns false.
        if (id==50&&progress==3){
            if (!sender.readCharacteristic(1)){
                onConnected();
            }
        }
        else if (id==52&&progress==3){
            if (!sender.readCharacteristic(1)){
                onConnected();
            }
        }
        else if (id==59&&progress==3){
            if (!sender.readCharacteristic(1)){
                onConnected();
            }
        }
        else if (id==54&&progress==3){
            if (!sender.readCharacteristic(1)){
                onConnected();
            }
        }else if (progress==-1){
            onError();
        }

    }

    public boolean startConnect(){
        // The listener is set before the read so that its results reach onDataReceived and
        // onProgress; the return value is the read's result.
        sender.setDataListener(this);
        return sender.readCharacteristic(3);
    }

    @Override
    public void detachView() {
        super.detachView();
        // With sender null, later onProgress calls return early.
        sender=null;
    }
}
