/*
 * Builds the FetchPushInfo request, method type 3, for FETCHPUSHINFO_URL. Unlike the config and
 * message requests, it also sends the caller's fetch type, placed first in the JSON string under
 * "json".
 */
package com.cytavio.adsdk.biz.request;

import android.content.Context;

import com.cytavio.adsdk.config.PushConfig;
import com.cytavio.adsdk.util.NetUtil;

/**
 * 获取push消息详细信息协议
 * 
 * 
 */
public class FetchPushInfoRequest extends BaseRequest {

    private String mClientID;
    /**
     * Written unquoted as a JSON number.
     */
    private int mFetchType;

    public FetchPushInfoRequest(int fetchType, String clientID, RequestListener listener) {
        super(listener);
        mClientID = clientID;
        mRequestUrl = PushConfig.FETCHPUSHINFO_URL;
        mFetchType = fetchType;
    }

    public int getMethodType() {
        return 3;
    }

    public String getMethodString() {
        return "FetchPushInfo";
    }

    protected void buildRequestParam(Context context) {
        // With fetch type 1 and client ID "c1" the string begins {"fetchType":1,"clientID":"c1",
        // and then follows with network state and the version codes.
        mRequestParams.put("json",
                ("{" + "\"fetchType\":" + mFetchType + "," + "\"clientID\":\"" + mClientID + "\"," + "\"networkType\":"
                        + NetUtil.getNetState() + "," + "\"appVercode\":\"" + mAppVerCode + "\"," + "\"pushVercode\":\""
                        + mPushVerCode + "\"" + "}"));
    }
}
