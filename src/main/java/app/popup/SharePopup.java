/*
 * Popup of share targets (WeChat chat, Moments, Favorites, QQ and email) that sends the item given
 * to setArgs. setArgs must be called before a target is tapped: shareType 0 treats shareArgs[0] as
 * a local image path, type 1 as a link with an optional title in shareArgs[1]. onClick picks the
 * target by view id and then dismisses the popup. WeChat sending runs on a new thread; QQ goes
 * through the Tencent SDK and email through an Intent chooser.
 */
package app.popup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.zalvobex.jolimark_inkjct.R;

import app.util.BitmapUtils;
import app.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;

public class SharePopup extends BasePopup implements View.OnClickListener {

    private Activity activity;
    private String[] shareArgs;
    private int shareType;
    private IUiListener qqListener;

    public SharePopup(Context context, IUiListener qqListener) {
        super(context);
        // The context must be an Activity, or the cast throws ClassCastException; it is needed for
        // startActivity and the QQ call.
        this.activity = (Activity) context;
        this.qqListener = qqListener;

        // A finger lifted above the top of pop_layout dismisses the popup. Example: with the panel
        // top at 900 px, lifting at y 400 dismisses and lifting at 1000 does not. Returning true
        // consumes every touch on the root view.
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int mBottom = getContentView().findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < mBottom) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        getContentView().findViewById(R.id.lin_share_wechat).setOnClickListener(this);
        getContentView().findViewById(R.id.lin_share_moments).setOnClickListener(this);
        getContentView().findViewById(R.id.bt_share_cancel).setOnClickListener(this);
        getContentView().findViewById(R.id.lin_share_favorite).setOnClickListener(this);
        getContentView().findViewById(R.id.lin_share_qq).setOnClickListener(this);
        getContentView().findViewById(R.id.lin_share_email).setOnClickListener(this);
    }

    private void sendEmail() {
        //创建发送邮件的Intent
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        if (shareType == 0) {

            //设置文件folder的类型
            intent.setType("image/*");
            //设置邮件的类型为rfc822
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_TEXT, "示例打印");
            //发送邮件的主题
            intent.putExtra(Intent.EXTRA_SUBJECT, "图片分享");
            ArrayList<Uri> imageSet = new ArrayList<Uri>();
            // shareArgs[0] is read as a file path and handed on through the app's FileProvider.
            imageSet.add(androidx.core.content.FileProvider.getUriForFile(activity, app.util.SystemUtils.AUTHORITY, new File(shareArgs[0])));
            // The read grant lets the chosen mail app open the content URI from FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageSet);
        } else if (shareType == 1) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareArgs[0]);
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        }

        // The chooser makes the user pick an app on every send.
        intent = Intent.createChooser(intent, "选择邮件应用");

        // If no app can handle the intent, the exception is caught and nothing is shown.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {

        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_share;
    }

    @Override
    public void onClick(View v) {
        // The codes 1, 2 and 3 select the chat, Moments and Favorites scenes in shareToWeChat.
        if (v.getId() == R.id.lin_share_wechat) {
            shareToWeChat(1);
        } else if (v.getId() == R.id.lin_share_moments) {
            shareToWeChat(2);
        } else if (v.getId() == R.id.lin_share_favorite) {
            shareToWeChat(3);
        } else if (v.getId() == R.id.lin_share_qq) {
            shareToQQ(qqListener);
        } else if (v.getId() == R.id.lin_share_email) {
            sendEmail();
        }
        // Runs after every click. The cancel button has no branch above, so this line alone closes
        // the popup for it.
        dismiss();
    }

    /**
     * The varargs array is stored as given and read later by each share method.
     */
    public void setArgs(int type, String... args) {
        shareArgs = args;
        shareType = type;
    }

    public void shareToQQ(IUiListener listener) {
        // shareArgs must already be set by setArgs; an empty first argument ends the share
        // silently.
        if (TextUtils.isEmpty(shareArgs[0])) {
            return;
        }
        String mAppid = "YOUR_QQ_APP_ID";
        Tencent mTencent = Tencent.createInstance(mAppid, getContext().getApplicationContext());
        final Bundle params = new Bundle();
        // Type 0 sends the local image path under imageLocalUrl, type 1 the link under targetUrl
        // with an optional title; other types send only appName.
        if (shareType == 0) {
            params.putInt("req_type", 5);//分享的类型
            params.putString("imageLocalUrl", shareArgs[0]);//分享图片链接
        } else if (shareType == 1) {
            params.putInt("req_type", 1);
            params.putString("targetUrl", shareArgs[0]);//点击跳转URL
            if (shareArgs.length > 1) {
                params.putString("title", shareArgs[1]);//分享标题
            }
        }
        params.putString("appName", getContext().getResources().getText(R.string.app_name).toString());//手Q客户端顶部，替代应用名称
        // The outcome is reported through the listener passed in, not by a return value.
        mTencent.shareToQQ(activity, params, listener);
    }

    public void shareToWeChat(int shareTo) {
        if (TextUtils.isEmpty(shareArgs[0])) {
            return;
        }
        // shareType and shareArgs are read when the thread runs, so a setArgs call made before it
        // starts changes what is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXMediaMessage msg = new WXMediaMessage();
                if (shareType == 1) {
                    //初始化WXWebpageObject，填充url
                    WXWebpageObject webpage = new WXWebpageObject(shareArgs[0]);
                    msg.mediaObject = webpage;
                    if (shareArgs.length > 1) {
                        msg.title = shareArgs[1];
                    }
                    // The link card uses the launcher icon as its thumbnail.
                    msg.setThumbImage(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher));
                } else if (shareType == 0) {
                    // The image path goes to WeChat as is, and BitmapUtils makes a 150 by 150
                    // thumbnail from it under a size limit of 30.
                    WXImageObject imgObj = new WXImageObject();
                    imgObj.setImagePath(shareArgs[0]);
                    msg.mediaObject = imgObj;
                    //缩略图
                    msg.thumbData = BitmapUtils.compressUnderSize(BitmapUtils.extractThumbnail(shareArgs[0], 150, 150), 30L);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                // A shareTo value outside 1 to 3 leaves the request's default scene in place.
                if (shareTo == 1) {
                    //聊天界面
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else if (shareTo == 2) {
                    //朋友圈
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else if (shareTo == 3) {
                    //收藏
                    req.scene = SendMessageToWX.Req.WXSceneFavorite;
                }
                // The API object is created and registered again on every share.
                IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                // The send result is only logged; the user sees no message here.
                boolean result = api.sendReq(req);
                SystemUtils.logDebug("share: " + result);
            }
        }).start();
    }

}
