/*
 * Performs a GET and returns the body as text, switching to HttpsURLConnection when the URL scheme
 * is https. Before each HTTPS connection it installs a fresh default TLS socket factory, which
 * affects every HttpsURLConnection the process opens afterwards. Connection and read errors
 * propagate as IOException.
 */
package com.hpplay.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * HTTP/HTTPS GET 请求工具
 */
public class HttpsUtil {
    private static final String TAG = "f";

    public static String fetch(String root, String cmd) throws IOException {
        final URL url;
        if (!TextUtils.isEmpty(cmd)) {
            // cmd is appended to root as is, with no separator added.
            url = new URL(root + cmd);
        } else {
            url = new URL(root);
        }
        final HttpURLConnection urlConnection;

        // Matches the scheme case-insensitively, so https and HTTPS are treated alike.
        if (url.getProtocol().toUpperCase().equals("HTTPS")) {
            // Runs before openConnection so that the new connection picks up the freshly installed
            // default factory.
            initSslContext();
            final HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
            urlConnection=https;
            https.setHostnameVerifier(HOSTNAME_VERIFIER);
        } else {
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        urlConnection.setConnectTimeout(5 * 1000);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("GET");
        urlConnection.connect();
        try {
            InputStream in = urlConnection.getInputStream();
            if (in != null) {
                InputStreamReader reader = new InputStreamReader(in);
                int ch;
                StringBuffer out = new StringBuffer();
                // Reads one char at a time with the default charset until end of stream.
                while ((ch = reader.read()) != -1) {
                    out.append((char) ch);
                }
                return out.toString();
            } else {
                return null;
            }
        } finally {
            urlConnection.disconnect();
        }
    }

    public final static HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates to the platform default verifier, so hostname checks match what
            // HttpsURLConnection does by default.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Installs a TLS socket factory that uses the platform's default trust managers.
     */
    public static void initSslContext() {
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key and trust managers make TLS use the platform defaults. On failure the
            // exception is logged and the previous default factory stays.
            sslcontext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

}
