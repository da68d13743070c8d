package com.cytavio.adsdk.biz.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the SDK's servers, sent by RequestMgr.
 */
public abstract class BaseRequest {

    // SDK自身的版本号
    public static final int PUSH_VERCODE = 1;

    protected String mRequestUrl;
    protected Map<String, String> mRequestParams = new HashMap<String, String>();
    protected int mAppVerCode;
    protected int mPushVerCode;

    RequestListener mListener;
    String mResponse;

    public BaseRequest(RequestListener listener) {
        mListener = listener;
    }

    public abstract int getMethodType();

    public abstract String getMethodString();

    protected abstract void buildRequestParam(Context context);

    /**
     * The body of a successful answer, null before it.
     */
    public String getResponse() {
        return mResponse;
    }
}
