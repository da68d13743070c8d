/*
 * Builds the FetchPushConfig request, method type 2, for FETCHPUSHCONFIG_URL. Its "json" parameter
 * carries the same four fields as the message request: client ID, network state and the app and
 * push version codes.
 */
package com.cytavio.adsdk.biz.request;

import android.content.Context;

import com.cytavio.adsdk.config.PushConfig;
import com.cytavio.adsdk.util.NetUtil;

/**
 * 获取push配置信息
 * 
 * 
 */
public class FetchPushConfigRequest extends BaseRequest {

    private String mClientID;

    public FetchPushConfigRequest(String clientID, RequestListener listener) {
        super(listener);
        mClientID = clientID;
        mRequestUrl = PushConfig.FETCHPUSHCONFIG_URL;
    }

    public int getMethodType() {
        return 2;
    }

    public String getMethodString() {
        return "FetchPushConfig";
    }

    protected void buildRequestParam(Context context) {
        // With client ID "c1" and network state 1 the string is
        // {"clientID":"c1","networkType":1,"appVercode":"…","pushVercode":"…"}.
        mRequestParams.put("json",
                ("{" + "\"clientID\":\"" + mClientID + "\"," + "\"networkType\":" + NetUtil.getNetState() + ","
                        + "\"appVercode\":\"" + mAppVerCode + "\"," + "\"pushVercode\":\"" + mPushVerCode + "\"" + "}"));
    }

}
