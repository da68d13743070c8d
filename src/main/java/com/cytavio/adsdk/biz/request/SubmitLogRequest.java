/*
 * Builds the SubmitLog request, method type 5, for SUBMITLOG_URL from a single ActionLog. The
 * log's type, via, resource, push and user IDs, the client ID and this app's package name go into
 * a JSONObject sent under "data". getActionLog returns the log the request was built from.
 */
package com.cytavio.adsdk.biz.request;

import android.content.Context;

import com.cytavio.adsdk.config.PushConfig;
import com.cytavio.adsdk.log.ActionLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交行为日志协议
 * 
 * 
 */
public class SubmitLogRequest extends BaseRequest {

    private String mClientID;
    private ActionLog mLog;

    public SubmitLogRequest(String clientID, ActionLog log, RequestListener listener) {
        super(listener);
        mClientID = clientID;
        mLog = log;
        mRequestUrl = PushConfig.SUBMITLOG_URL;
    }

    public int getMethodType() {
        return 5;
    }

    public String getMethodString() {
        return "SubmitLog";
    }

    protected void buildRequestParam(Context context) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("clientID", mClientID);
            // Server field names differ from the getters: type is sent as actionType, via as
            // actionVia.
            jsonParams.put("actionType", mLog.getType());
            jsonParams.put("actionVia", mLog.getVia());
            jsonParams.put("resID", mLog.getResId());
            jsonParams.put("pushID", mLog.getPushId());
            jsonParams.put("userID", mLog.getUserId());
            // SELF_PKGNAME is set only by PushConfig.init, so init must run before this request is
            // built.
            jsonParams.put("pkgName", PushConfig.SELF_PKGNAME);
        } catch (JSONException e) {
        }

        mRequestParams.put("data", jsonParams.toString());
    }

    public ActionLog getActionLog() {
        return mLog;
    }
}
