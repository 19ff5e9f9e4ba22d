/*
 * Describes one saved label: size, corner radius, name, id, timestamps, preview path and a data
 * string, plus a public choose flag. It can cross a Parcel, as when MyLableFragment passes it
 * under e_lable to the editor, but only the eight fields written by writeToParcel survive. data
 * and choose are left out, so a rebuilt copy has data null and choose false, and the fragment
 * sends the parsed content separately as e_data.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LableInfo implements Parcelable {

    private long creationTime;
    private String data;
    private int height;

    public boolean choose;
    private int id;
    private String lastModificationTime;
    private String name;
    private String previewPath;
    private int radius;
    private int width;
    public LableInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one without the other misaligns every later value.
     */
    protected LableInfo(Parcel in) {
        creationTime = in.readLong();
        height = in.readInt();
        id = in.readInt();
        lastModificationTime = in.readString();
        name = in.readString();
        previewPath = in.readString();
        radius = in.readInt();
        width = in.readInt();
    }

    public static final Creator<LableInfo> CREATOR = new Creator<LableInfo>() {
        @Override
        public LableInfo createFromParcel(Parcel in) {
            return new LableInfo(in);
        }

        @Override
        public LableInfo[] newArray(int size) {
            return new LableInfo[size];
        }
    };

    /**
     * Compares only width, height, radius and name, ignoring id, times and data. Because it takes
     * a LableInfo rather than Object it overloads, not overrides, Object.equals, so collections
     * such as List.removeAll still match by identity.
     */
    public boolean equals(LableInfo other) {
        return this.width==other.width&&this.height==other.height&&this.radius==other.radius &&this.name.equals(other.name);
    }

    public long getCreationTime() {
        return creationTime;
    }

    public String getData() {
        return data;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public String getLastModificationTime() {
        return lastModificationTime;
    }

    public String getName() {
        return name;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public int getRadius() {
        return radius;
    }

    public int getWidth() {
        return width;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastModificationTime(String lastModificationTime) {
        this.lastModificationTime = lastModificationTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(creationTime);
        dest.writeInt(height);
        dest.writeInt(id);
        dest.writeString(lastModificationTime);
        dest.writeString(name);
        dest.writeString(previewPath);
        dest.writeInt(radius);
        dest.writeInt(width);
    }
}
