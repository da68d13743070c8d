/*
 * Builds the SubmitBatchLog request, method type 6, for SUBMITBATCHLOG_URL. It wraps the client ID
 * and an already formatted log string in a JSONObject sent under "data". getLogStr returns that
 * same string.
 */
package com.cytavio.adsdk.biz.request;

import android.content.Context;

import com.cytavio.adsdk.config.PushConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量提交日志协议
 * 
 * 
 */
public class SubmitBatchLogRequest extends BaseRequest {

    private String mClientID;
    private String mLogStr;

    public SubmitBatchLogRequest(String clientID, String logStr, RequestListener listener) {
        super(listener);
        mClientID = clientID;
        mLogStr = logStr;
        mRequestUrl = PushConfig.SUBMITBATCHLOG_URL;
    }

    public int getMethodType() {
        return 6;
    }

    public String getMethodString() {
        return "SubmitBatchLog";
    }

    protected void buildRequestParam(Context context) {
        // JSONObject quotes and escapes the values, so a log string with quotes or newlines stays
        // valid JSON.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("clientID", mClientID);
            jsonParams.put("logStr", mLogStr);
        } catch (JSONException e) {
        }

        // If put throws, the catch is empty and the object is sent holding only the fields added
        // before the failure.
        mRequestParams.put("data", jsonParams.toString());
    }

    public String getLogStr() {
        return mLogStr;
    }

}
