package stubs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Stands in for the WeChat app answering a login request (SendAuth.Req): it opens the app's
 * <package>.wxapi.WXEntryActivity with a SendAuth.Resp in the form the WeChat app sends it (the
 * token key, the sender package and the SDK's checksum over them). The code it hands out is
 * "wx-code-<openId>", which CloudStandIn's /imc/sys/Login (LoginType 3) trades for that WeChat user.
 */
public final class WeChatStandIn {
    private WeChatStandIn() {
    }

    /** The intent WeChat sends back after the user authorised (errCode 0) the request with this state. */
    public static Intent authorised(Context app, String state, String openId) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-" + openId;
        resp.state = state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
        intent.putExtras(bundle);
        String content = "weixin://sendresp?appid=stand-in";
        int sdkVersion = 0x27000D00;
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }
}
