/*
 * Parcelable holder for an image's source Uri and its layout values: type, startX, startY, scale
 * and isCenter. FtpRepositoryImpl passes it to BitmapUtils.composeItemImage. Each field is written
 * and read in a fixed order, so the parcel constructor and writeToParcel must change together.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfo implements Parcelable {

    public Uri filePath;

    /**
     * Defaults to 0 when an instance is built with the no-argument constructor.
     */
    public int type = 0;

    public float startX;

    public float startY;

    public float scale;

    public boolean isCenter;

    public ImageInfo() {
        super();
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "filePath='" + filePath + '\'' +
                ", type=" + type +
                ", startX=" + startX +
                ", startY=" + startY +
                ", scale=" + scale +
                ", isCenter=" + isCenter +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side, or
     * adding a field to only one of them, shifts every later value.
     */
    protected ImageInfo(Parcel in) {
        filePath = in.readParcelable(Uri.class.getClassLoader());
        type = in.readInt();
        startX = in.readFloat();
        startY = in.readFloat();
        scale = in.readFloat();
        // A boolean is carried as a byte, 1 or 0, since it is written that way below.
        isCenter = in.readByte() != 0;
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(filePath, flags);
        dest.writeInt(type);
        dest.writeFloat(startX);
        dest.writeFloat(startY);
        dest.writeFloat(scale);
        dest.writeByte((byte) (isCenter ? 1 : 0));
    }
}
