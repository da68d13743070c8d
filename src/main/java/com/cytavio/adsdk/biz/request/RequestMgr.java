/*
 * Runs each request on the market's thread pool. It fills in the app's and the SDK's version
 * codes, lets the request build its parameters, then posts them form-encoded to the request's URL.
 * An IOException is retried up to PushConfig.CONN_TRY_TIMES tries, and any HTTP status ends the
 * loop. The listener gets one outcome call (succeeded, failed or exception) followed by
 * onRequestCompleted. Only a 200 answer's body is stored in the request.
 */
package com.cytavio.adsdk.biz.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brinorel.market.util.MarketConstants;
import com.cytavio.adsdk.config.PushConfig;
import com.cytavio.adsdk.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends every request form-encoded by POST on the market's thread pool and reports the outcome
 * to the request's listener.
 */
public class RequestMgr {
    private static final String TAG = "RequestMgr";
    private static final int TIMEOUT = 15000;

    private static RequestMgr requestMgr;
    private Context mContext;
    /**
     * Version code of the host app, left at 0 when the package lookup fails.
     */
    private int mAppVerCode;

    private RequestMgr(Context context) {
        mContext = context.getApplicationContext();
        try {
            mAppVerCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.printStackTrace(e);
        }
    }

    public static synchronized RequestMgr createInstance(Context context) {
        if (requestMgr == null) {
            requestMgr = new RequestMgr(context);
        }
        return requestMgr;
    }

    public static RequestMgr getInstance() {
        return requestMgr;
    }

    public void request(final BaseRequest request) {
        MarketConstants.threadPool.execute(new Runnable() {
            public void run() {
                doRequest(request);
            }
        });
    }

    private void doRequest(BaseRequest request) {
        // Set before buildRequestParam, which runs after them and can use them.
        request.mAppVerCode = mAppVerCode;
        request.mPushVerCode = BaseRequest.PUSH_VERCODE;
        request.buildRequestParam(mContext);
        RequestListener listener = request.mListener;
        for (int tries = 1; tries <= PushConfig.CONN_TRY_TIMES; tries++) {
            try {
                int status = post(request);
                Log.d(TAG, request.getMethodString() + " " + request.mRequestUrl + " -> " + status);
                // Only 200 counts as success. A 500, for example, goes to onRequestFailed(500) and
                // is not retried.
                if (status == HttpURLConnection.HTTP_OK) {
                    listener.onRequestSucceeded(request.mResponse);
                    listener.onRequestCompleted(true, request);
                } else {
                    listener.onRequestFailed(status);
                    listener.onRequestCompleted(false, request);
                }
                return;
            } catch (IOException e) {
                Log.w(TAG, request.getMethodString() + " try " + tries + " failed: " + e);
            }
            // There is no sleep after the last try; with three tries, for example, the loop sleeps
            // twice before giving up.
            if (tries < PushConfig.CONN_TRY_TIMES) {
                try {
                    Thread.sleep(PushConfig.CONN_RETRY_INTERVAL);
                } catch (InterruptedException e) {
                    // An interrupt stops retrying at once and ends in onRequestException.
                    break;
                }
            }
        }
        listener.onRequestException();
        listener.onRequestCompleted(false, request);
    }

    private int post(BaseRequest request) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : request.mRequestParams.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are URL-encoded and joined with '&' in the map's iteration order;
            // a=1 and b="x y", for example, give "a=1&b=x+y".
            form.append(URLEncoder.encode(param.getKey(), PushConfig.REQUEST_ENCODING)).append('=')
                    .append(URLEncoder.encode(param.getValue(), PushConfig.REQUEST_ENCODING));
        }
        byte[] body = form.toString().getBytes(PushConfig.REQUEST_ENCODING);

        HttpURLConnection conn = (HttpURLConnection) new URL(request.mRequestUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // 固定长度发送, 连接不会自行重发请求
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=" + PushConfig.REQUEST_ENCODING);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                // The body is read only for 200, and other statuses leave mResponse as it was.
                request.mResponse = readAll(conn.getInputStream());
            }
            return status;
        } finally {
            // Runs even when writing or reading throws, and the exception then reaches doRequest's
            // retry loop.
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        // Decoded once at the end, so a multi-byte character split across reads stays whole.
        return bytes.toString(PushConfig.REQUEST_ENCODING);
    }
}
