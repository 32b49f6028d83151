/*
 * Wraps the WeChat Open SDK for sharing web pages and storing a user's profile, as a singleton
 * created on the first getInstance call. init must run first, because it keeps the context, opens
 * the USER_INFO preference store, and creates and registers the API object that the other methods
 * use. shareWebpage wraps a URL in a webpage object and hands it to sendMediaMessage, which fills
 * in the optional fields and returns the result of sendReq.
 */
package com.home.projection.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.home.projection.util.storage.PreferenceHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShareHelper {
    private static WeChatShareHelper instance;
    private IWXAPI wxApi;
    private Context context;
    private PreferenceHelper userInfoStore;

    private WeChatShareHelper() {
    }

    public static WeChatShareHelper getInstance() {
        if (instance == null) instance = new WeChatShareHelper();
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        userInfoStore = new PreferenceHelper(this.context, "USER_INFO");
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void saveUserInfo(WxUserInfo userInfo) {
        // Three keys hold the nick name, head image URL and open id, and each call overwrites the
        // earlier values.
        userInfoStore.putString("nick_name", userInfo.getNickName());
        userInfoStore.putString("head_img_url", userInfo.getHeadImgUrl());
        userInfoStore.putString("open_id", userInfo.getOpenId());
    }

    private boolean sendMediaMessage(WXMediaMessage.IMediaObject mediaObject, String title, Bitmap bitmap, String description, int scene) {
        WXMediaMessage message = new WXMediaMessage(mediaObject);
        // A null title, description or bitmap leaves that message field unset.
        if (title != null) message.title = title;
        if (description != null) message.description = description;
        if (bitmap != null) message.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds, as a string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // scene is passed through unchanged from the caller.
        req.scene = scene;
        return wxApi.sendReq(req);
    }

    public boolean shareWebpage(String url, String title, Bitmap bitmap, String description, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        return sendMediaMessage(webpage, title, bitmap, description, scene);
    }

    public IWXAPI getApi() {
        return wxApi;
    }

    public boolean isTimelineSupported() {
        // True when the installed WeChat reports a support level at or above this fixed threshold.
        return wxApi.getWXAppSupportAPI() >= 553779201;
    }
}
