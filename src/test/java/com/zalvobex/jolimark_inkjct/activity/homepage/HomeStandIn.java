package com.zalvobex.jolimark_inkjct.activity.homepage;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import app.util.SharedPrefs;
import stubs.CloudStandIn;

/** The home tests' cloud: the stand-in with a logged-in user, one bound printer and a few apps. */
public final class HomeStandIn {
    public static final String TOKEN = "tok-home", SN = "SN0001";

    public static CloudStandIn cloud(boolean loggedIn) throws Exception {
        CloudStandIn cloud = new CloudStandIn().start().pointAppHere();
        cloud.tokens.add(TOKEN);
        SharedPrefs.getInstance().putString("AccessToken", loggedIn ? TOKEN : "");
        cloud.ads.getJSONObject(0).put("AdDetailsUrl", cloud.url() + "/ad/1");
        cloud.apps.put(app(3, "电子标签")).put(app(9, "扫码点餐")).put(app(10, "云打印")).put(app(11, "发票打印"));
        cloud.printers.put(new JSONObject().put("PrinterCode", SN).put("PrinterName", "P-" + SN).put("PrinterType", 3)
                .put("IsAdmin", 1).put("IsRemote", 0).put("PrinterStatus", 0).put("BindEmail", "").put("CartridgeVol", 80));
        return cloud;
    }

    static JSONObject app(int id, String name) throws Exception {
        // Only app 9 gets a LinkUrl; the others carry an empty one.
        return new JSONObject().put("AppId", id).put("AppName", name).put("IconUrl", "").put("LinkUrl", id == 9 ? "http://127.0.0.1/h5/" + id : "")
                .put("AppIntroduction", "http://127.0.0.1/intro/" + id).put("IsBind", 0);
    }

    /** The item view at a position of a list, laid out as the screen would. */
    public static View item(RecyclerView list, int position) {
        View root = list.getRootView();
        // The list binds holders only for laid-out positions, so the whole window is first
        // measured and laid out at 1080x1920; a position outside that screen yields null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    public static int count(ViewGroup list) {
        // A group that is not a RecyclerView, or has no adapter, makes this throw.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }
}
