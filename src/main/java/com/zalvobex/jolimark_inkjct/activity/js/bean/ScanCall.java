/*
 * Base reply plus a resultData string, which BleResponses.toScanResultJson fills.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bean;

public class ScanCall extends ResultCall{
    public String resultData;

    public ScanCall(int id, int resultCode, String resultMsg) {
        super(id, resultCode, resultMsg);
    }

    public ScanCall(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
