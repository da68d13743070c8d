/*
 * Builds the FetchUserMsgInfo request, method type 7, for FETCHUSERMSGINFO_URL, sending only a
 * numeric user ID.
 */
package com.cytavio.adsdk.biz.request;

import android.content.Context;

import com.cytavio.adsdk.config.PushConfig;

public class FetchUserMsgInfoRequest extends BaseRequest {

    private int mUserID;

    public FetchUserMsgInfoRequest(int userID, RequestListener listener) {
        super(listener);
        mUserID = userID;
        mRequestUrl = PushConfig.FETCHUSERMSGINFO_URL;
    }

    public int getMethodType() {
        return 7;
    }

    public String getMethodString() {
        return "FetchUserMsgInfo";
    }

    protected void buildRequestParam(Context context) {
        // This uses the "data" key, not "json", and the int is quoted. User ID 42 becomes
        // {"user_id":"42"}.
        mRequestParams.put("data", "{" + "\"user_id\":\"" + mUserID + "\"" + "}");
    }

}
