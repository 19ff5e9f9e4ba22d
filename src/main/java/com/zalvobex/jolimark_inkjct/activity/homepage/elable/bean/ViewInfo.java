/*
 * Describes one element placed on a label: its EBaseView.ViewType, position and size, font and
 * text settings, line and shape styling, several int options and a bitmap. It crosses a Parcel,
 * for example in the e_data list MyLableFragment hands to the editor, with every field except
 * bitmap, so images are not carried that way.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.EBaseView;

public class ViewInfo implements Parcelable {

    public EBaseView.ViewType type;
    public int x;
    public int y;
    public int w;
    public int h;
    public String font_name;
    public int font_size;
    public String v;
    public int hri;
    public String font_weight;
    public String font_underline;
    public String code;
    public int line_style;
    public int line_size;
    public int shape;
    public int fill_type;
    public int fillet;
    public int serialize;
    /**
     * Defaults to 1 for objects built with either public constructor; a parcelled copy takes
     * whatever value was written.
     */
    public int num=1;
    public int isModel;
    public Bitmap bitmap;


    public ViewInfo() {
    }

    public ViewInfo(EBaseView.ViewType type) {
        this.type = type;
    }

    protected ViewInfo(Parcel in) {
        int tmpType = in.readInt();
        // The type is stored as its enum ordinal, with -1 for null; the ordinal indexes values(),
        // so reordering or inserting ViewType constants changes which type a stored number maps
        // back to, e.g. 2 always means the third constant.
        type = tmpType == -1 ? null : EBaseView.ViewType.values()[tmpType];
        x = in.readInt();
        y = in.readInt();
        w = in.readInt();
        h = in.readInt();
        font_name = in.readString();
        font_size = in.readInt();
        v = in.readString();
        hri = in.readInt();
        font_weight = in.readString();
        font_underline = in.readString();
        code = in.readString();
        line_style = in.readInt();
        line_size = in.readInt();
        shape = in.readInt();
        fill_type = in.readInt();
        fillet = in.readInt();
        serialize = in.readInt();
        // Reads must follow writeToParcel's order exactly; bitmap is neither written nor read, so
        // it stays null in a rebuilt copy.
        num = in.readInt();
        isModel = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(w);
        dest.writeInt(h);
        dest.writeString(font_name);
        dest.writeInt(font_size);
        dest.writeString(v);
        dest.writeInt(hri);
        dest.writeString(font_weight);
        dest.writeString(font_underline);
        dest.writeString(code);
        dest.writeInt(line_style);
        dest.writeInt(line_size);
        dest.writeInt(shape);
        dest.writeInt(fill_type);
        dest.writeInt(fillet);
        dest.writeInt(serialize);
        dest.writeInt(num);
        dest.writeInt(isModel);
    }

    public static final Creator<ViewInfo> CREATOR = new Creator<ViewInfo>() {
        @Override
        public ViewInfo createFromParcel(Parcel in) {
            return new ViewInfo(in);
        }

        @Override
        public ViewInfo[] newArray(int size) {
            return new ViewInfo[size];
        }
    };
}
