/*
 * Base reply serialized to JSON for script: the request id, a numeric code and the text for that
 * code. The two-argument constructor leaves id at 0 until it is set.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bean;

public class ResultCall {
    public int id;
    /**
     * 返回结果
     */
    public int resultCode;
    /**
     * 返回结果信息
     */
    public String resultMsg;

    public ResultCall(int id,
                      int resultCode,
                      String resultMsg) {
        this.id = id;
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public ResultCall(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
