package com.cytavio.adsdk.api;

/**
 * Set by the host app to hear the results of the action logs that ask for it.
 */
public interface SubmitLogListener {
    public void onSubmitLogCompleted(SubmitLogResult result, int type, int resId, int userId);
}
