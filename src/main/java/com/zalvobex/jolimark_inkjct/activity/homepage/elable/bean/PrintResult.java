/*
 * Holds a message, an order id and an integer status in public fields, and can cross a Parcel
 * through CREATOR.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：打印结果
 */
public class PrintResult implements Parcelable {

    public String message;
    public String orderId;
    public int status;

    public PrintResult() {
    }

    protected PrintResult(Parcel in) {
        message = in.readString();
        orderId = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(orderId);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrintResult> CREATOR = new Creator<PrintResult>() {
        @Override
        public PrintResult createFromParcel(Parcel in) {
            return new PrintResult(in);
        }

        @Override
        public PrintResult[] newArray(int size) {
            return new PrintResult[size];
        }
    };
}
