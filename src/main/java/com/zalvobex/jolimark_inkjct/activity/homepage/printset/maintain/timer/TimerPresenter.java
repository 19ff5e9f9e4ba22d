/*
 * Connects a timer view to a BlueBase printer link and to stored timer settings. connect and
 * sendPacket register this presenter as the data listener and then issue a read or a command. The
 * replies come back through onProgress, onDataReceived and onError, which turn them into onStatus
 * codes or a showTime call. The store methods pass straight through to TimerStorePrefs, which
 * attachView creates.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.timer;

import android.content.Context;

import app.bluetooth.BlueBase;
import app.bluetooth.BlueData;
import app.bluetooth.BlueDataListener;
import app.bluetooth.CommandFactory;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;

/**
 * Feature 3 is used throughout this presenter: in functionType, in readCharacteristic and in the
 * callback checks. Feature -1 leads to the status codes.
 */
public class TimerPresenter extends BasePresenter<TimerView, TimerStore>
        implements BlueDataListener {

    /**
     * The printer link is created in the constructor and set to null in detachView.
     */
    private BlueBase printer;

    public TimerPresenter(Context ctx) {
        super(ctx);
        printer = new BlueBase(ctx);
        this.functionType = 3;
        printer.setDataListener(this);
    }

    @Override
    public void attachView(TimerView v) {
        super.attachView(v);
        // The store accessors below use the model assigned here, so attachView must run before any
        // of them.
        model = new TimerStorePrefs();
    }

    public boolean connect() {
        // Registers this presenter again before each read, so that it is the listener when the
        // reply arrives. The result is whatever readCharacteristic reports.
        printer.setDataListener(this);
        return printer.readCharacteristic(3);
    }

    public boolean sendPacket(int cmd, int... subtype) {
        printer.setDataListener(this);
        // CommandFactory builds the packet from cmd and its optional subtypes, and the boolean
        // says whether sendData accepted it.
        return printer.sendData(CommandFactory.createCommand(cmd, subtype));
    }

    public void cancelPending() {
        printer.cancelPending();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    /**
     * The state argument is not used. Feature 3 gives status 100, feature -1 gives 101, and any
     * other feature is ignored.
     */
    @Override
    public void onProgress(int state, int feature) {
        if (feature == 3) {
            if (getView() != null) getView().onStatus(100);
        }
        else if (feature == -1) {
            if (getView() == null) {
                return;
            }
            getView().onStatus(101);
        }
    }

    /**
     * Timer data is parsed only when state is 0 and feature is 3. Feature 3 with any other state
     * does nothing, while feature -1 reports 102 whatever the state.
     */
    @Override
    public void onDataReceived(int state, int feature, byte[] data) {
        if (getView() == null) return;
        if (state == 0 && feature == 3) {
            BlueData blueData = BlueData.parseExtraFlags(data);
            // flagA, flagB and flagC fill the hour, minute and second parameters of showTime, in
            // that order.
            getView().showTime(blueData.flagA, blueData.flagB, blueData.flagC);
        } else if (feature == -1) {
            getView().onStatus(102);
        }
    }

    @Override
    public void onError() {
        if (getView() == null) {
            return;
        }
        // Any error from the link reaches the view as status 2.
        getView().onStatus(2);
    }

    /**
     * Each store method delegates to the model, so none of them hold values in the presenter.
     */
    public long getTimeDm() {
        return model.getTimeDm();
    }

    public long getDownTime(String info) {
        return model.getDownTime(info);
    }

    public int getTimeType(String info) {
        return model.getTimeType(info);
    }

    public void setTimeDm(long time) {
        model.setTimeDm(time);
    }

    public void setDownTime(long time, String info) {
        model.setDownTime(time, info);
    }

    public void setTimeType(int timeType, String info) {
        model.setTimeType(timeType, info);
    }

    @Override
    public void detachView() {
        // printer is cleared after super.detachView. connect, sendPacket and cancelPending must not
        // be called after detaching.
        super.detachView();
        printer = null;
    }

}
