/*
 * Builds the FetchMsgInfo request, method type 4, for FETCHMSGINFO_URL. It sends the client ID,
 * current network state and the app and push version codes as one JSON string under the "json"
 * parameter.
 */
package com.cytavio.adsdk.biz.request;

import android.content.Context;

import com.cytavio.adsdk.config.PushConfig;
import com.cytavio.adsdk.util.NetUtil;

/**
 * 获取消息详细信息协议
 * 
 * 
 */
public class FetchMsgInfoRequest extends BaseRequest {

    private String mClientID;

    public FetchMsgInfoRequest(String clientID, RequestListener listener) {
        super(listener);
        mClientID = clientID;
        mRequestUrl = PushConfig.FETCHMSGINFO_URL;
    }

    public int getMethodType() {
        return 4;
    }

    public String getMethodString() {
        return "FetchMsgInfo";
    }

    protected void buildRequestParam(Context context) {
        // networkType is written unquoted as a number; the other three values are quoted strings.
        mRequestParams.put("json", "{" + "\"clientID\":\"" + mClientID + "\"," + "\"networkType\":" + NetUtil.getNetState()
                + "," + "\"appVercode\":\"" + mAppVerCode + "\"," + "\"pushVercode\":\"" + mPushVerCode + "\""
                + "}");
    }
}
