/*
 * Request fields for BleJsBridge's read, receive and send calls, with the payload held as ints.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bean;

public class CallSendDataParameter extends CallBaseParameter {
    public String deviceId;
    public String serviceId;
    public String characteristicId;
    public int[] value;

    /**
     * Each int is narrowed to its low byte, so 255 gives -1 and 256 gives 0. A null value gives
     * null.
     */
    public byte[] getBytes() {
        if (value != null) {
            byte[] bytes = new byte[value.length];
            for (int i = 0; i < value.length; i++) {
                bytes[i] = (byte) value[i];
            }
            return bytes;
        }
        return null;
    }
}
