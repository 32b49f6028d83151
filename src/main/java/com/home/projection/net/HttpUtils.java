package com.home.projection.net;

import android.app.Application;
import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * HTTP GET over xUtils: the callback gets onSuccess(body) or onError, then onFinished.
 */
public class HttpUtils {
    /**
     * System property naming the channel catalogue address; defaults to the original one.
     */
    public static final String CHANNEL_URL_PROPERTY = "projection.channel.url";
    private static final String DEFAULT_CHANNEL_URL = "http://203.0.113.10:8080/api/config/channel.json";

    public static String getChannelUrl() {
        return System.getProperty(CHANNEL_URL_PROPERTY, DEFAULT_CHANNEL_URL);
    }

    /**
     * xUtils needs the Application before its first request.
     */
    public static void init(Context context) {
        x.Ext.init((Application) context.getApplicationContext());
    }

    public static Callback.Cancelable sendGet(String url, Map<String, String> params, Callback.CommonCallback<String> callback) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        return x.http().get(requestParams, callback);
    }
}
