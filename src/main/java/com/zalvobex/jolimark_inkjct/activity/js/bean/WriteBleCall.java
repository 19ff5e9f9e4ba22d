/*
 * Reply for read, write and notification results, giving the characteristic UUID and the data as
 * unsigned ints.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bean;

public class WriteBleCall extends ResultCall {
    public String characteristicId;
    public int[] value;

    public WriteBleCall(int id, int resultCode, String resultMsg) {
        super(id, resultCode, resultMsg);
    }

    public WriteBleCall(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }

    /**
     * Masks each byte with 0xFF, so -1 becomes 255. A null input yields an empty array, never
     * null.
     */
    public int[] byteToInt(byte[] value) {
        if (value != null) {
            int[] intValue = new int[value.length];
            for (int i = 0; i < value.length; i++) {
                intValue[i] = value[i] & 0xFF;
            }
            return intValue;
        }
        return new int[0];
    }
}
