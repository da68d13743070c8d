/*
 * Callbacks a request reports to: success with the response text, failure with a code, completion
 * with the request, and exception.
 */
package com.cytavio.adsdk.biz.request;

public interface RequestListener {
    public void onRequestSucceeded(String responseStr);

    public void onRequestFailed(int errCode);

    public void onRequestCompleted(boolean successed, BaseRequest request);

    public void onRequestException();
}
