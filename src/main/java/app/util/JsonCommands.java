/*
 * Builds the JSON text of request messages, each holding an integer cmd, usually a token, and a
 * data payload. Some builders fill a UdpDataInfo and serialize it with the shared YMApp.gson; the
 * rest assemble org.json objects directly. The three print builders share cmd 1201 and a job id
 * made of the first four characters of the client id followed by the current time in milliseconds.
 * Every method returns a string ready to send and keeps no state between calls.
 */
package app.util;

import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.bean.UdpDataInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json格式命令工具
 **/

public class JsonCommands {

    public static String buildStatusRequest(String token) {
        // Only cmd and token are assigned here; every other field keeps the value the
        // UdpDataInfo(0) constructor gives it.
        UdpDataInfo info = new UdpDataInfo(0);
        info.cmd = 1107;
        info.token = token;
        return YMApp.gson.toJson(info);
    }


    /**
     * No token is set for this request. The data detail is attached only when type is non-empty; a
     * null or empty type leaves data as the constructor set it.
     */
    public static String buildInfoRequest(String type) {
        UdpDataInfo info = new UdpDataInfo(0);
        info.cmd = 1101;
        if (!TextUtils.isEmpty(type)) {
            info.data = new UdpDataInfo.DeailInfo(type);
        }
        return YMApp.gson.toJson(info);
    }


    public static String buildSecurityCodeRequest(String token, String pwd) {
        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            // String.valueOf turns a null token into the text "null". Passing null to
            // JSONObject.put would remove the key, so this keeps the "token" key present.
            jsonParam.put("token", String.valueOf(token));
            jsonParam.put("cmd", 1104);
            // The pwd value is nested as the "token" field of the inner data object, separate from
            // the outer token.
            jsonParam.put("data", new JSONObject().put("token", String.valueOf(pwd)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParam.toString();
    }

    public static String buildRenameRequest(String token, String name) {
        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            jsonParam.put("token", String.valueOf(token));
            jsonParam.put("cmd", 1106);
            jsonParam.put("data", new JSONObject().put("name", String.valueOf(name)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParam.toString();
    }

    /**
     * The network info (1112) and version (1110) requests send an empty string as data, not an empty object.
     */
    public static String buildNetworkInfoRequest(String token) {
        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            jsonParam.put("token", String.valueOf(token));
            jsonParam.put("cmd", 1112);
            jsonParam.put("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParam.toString();
    }


    /**
     * The url goes in as a string and mode as a JSON number inside the data object.
     */
    public static String buildUrlModeRequest(String token, String url, int mode) {
        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            jsonParam.put("token", String.valueOf(token));
            jsonParam.put("cmd", 1111);
            JSONObject jsonMode = new JSONObject();
            jsonMode.put("url", String.valueOf(url));
            jsonMode.put("mode", mode);
            jsonParam.put("data", jsonMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParam.toString();
    }

    public static String buildVersionRequest(String token) {
        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            jsonParam.put("token", String.valueOf(token));
            jsonParam.put("cmd", 1110);
            jsonParam.put("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParam.toString();
    }

    public static String buildPrintPdfRequest(String token, String url, int count, int quality, int pageSize,
                                              int scale, int direction) {
        // For example, client id "abcd1234" at time 1700000000000 gives id "abcd1700000000000".
        // substring(0, 4) requires a client id of at least four characters.
        String id = YMApp.getClientId().substring(0, 4) + System.currentTimeMillis();

        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            jsonParam.put("token", String.valueOf(token));
            jsonParam.put("cmd", 1201);
            JSONObject jsonData = new JSONObject();
            jsonData.put("id", id);
            // url 参数作为jsonarray
            JSONArray arrayUrl = new JSONArray();
            // The single url is wrapped in a one-element array, giving "url" the same array shape
            // as the multi-image request.
            arrayUrl.put(url);
            jsonData.put("url", arrayUrl);
            jsonData.put("copies", count);
            // mode and type are fixed at 1 here, while autoscale comes from the scale argument.
            jsonData.put("mode", 1);
            jsonData.put("type", 1);
            jsonData.put("level", quality);
            jsonData.put("size", pageSize);
            jsonData.put("rotation", direction);
            jsonData.put("autoscale", scale);
            jsonParam.put("data", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParam.toString();
    }

    public static String buildPrintImagesRequest(String token, ArrayList<String> list, int count, int quality, int pageSize,
                                                 int mode, int type, int direction) {
        String id = YMApp.getClientId().substring(0, 4) + System.currentTimeMillis();

        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            jsonParam.put("token", String.valueOf(token));
            jsonParam.put("cmd", 1201);
            JSONObject jsonData = new JSONObject();
            jsonData.put("id", id);
            // url 参数作为jsonarray
            JSONArray arrayUrl = new JSONArray();
            // Paths are added in list order. An empty list produces an empty "url" array.
            for (int i = 0; i < list.size(); i++) {
                arrayUrl.put(list.get(i));
            }
            jsonData.put("url", arrayUrl);
            jsonData.put("copies", count);
            jsonData.put("mode", mode);
            // The type argument is sent as "side", while the "type" key is fixed at 1 and
            // "autoscale" is fixed at 1.
            jsonData.put("type", 1);
            jsonData.put("level", quality);
            jsonData.put("size", pageSize);
            jsonData.put("rotation", direction);
            jsonData.put("side", type);
            jsonData.put("autoscale", 1);
            jsonParam.put("data", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParam.toString();
    }

    public static String buildNetworkConfigRequest(String token, String ip, String gw, String dns, String mask, int ipmode) {
        // Uses the no-argument UdpDataInfo constructor, unlike the status and info builders.
        UdpDataInfo info = new UdpDataInfo();
        info.cmd = 1103;
        info.token = token;
        UdpDataInfo.DeailInfo deailInfo = new UdpDataInfo.DeailInfo();
        deailInfo.ipmode = ipmode;
        // Only ipmode 1 copies ip, gw, dns and mask into the payload; any other ipmode sends just
        // ipmode.
        if (ipmode == 1) {
            deailInfo.ip = ip;
            deailInfo.gw = gw;
            deailInfo.dns = dns;
            deailInfo.mask = mask;
        }
        info.data = deailInfo;
        return YMApp.gson.toJson(info);
    }

    /**
     * url comes first and token second here, the reverse of the other builders' parameter order.
     */
    public static String buildPrintDocumentRequest(String url, String token, int count, int color, int pageSize,
                                                   int mode, int type, int scale, int start,
                                                   int end, int direction) {
        String id = YMApp.getClientId().substring(0, 4) + System.currentTimeMillis();

        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            jsonParam.put("token", String.valueOf(token));
            jsonParam.put("cmd", 1201);
            JSONObject jsonData = new JSONObject();
            jsonData.put("id", id);
            // url 参数作为jsonarray
            JSONArray arrayUrl = new JSONArray();
            arrayUrl.put(url);
            jsonData.put("url", arrayUrl);
            jsonData.put("copies", count);
            jsonData.put("mode", mode);
            // "type" is 0 here against 1 in the other two print builders. The color argument goes
            // under "level", and start/end pass through unchanged as start_page/end_page.
            jsonData.put("type", 0);
            jsonData.put("level", color);
            jsonData.put("size", pageSize);
            jsonData.put("side", type);
            jsonData.put("rotation", direction);
            jsonData.put("autoscale", scale);
            jsonData.put("start_page", start);
            jsonData.put("end_page", end);
            jsonParam.put("data", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParam.toString();
    }

}
