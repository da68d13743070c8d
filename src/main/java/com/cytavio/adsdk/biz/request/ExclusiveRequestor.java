/*
 * Lets one owner have at most one request in flight. sendRequest passes a request to RequestMgr
 * only while the busy flag is clear. onRequestCompleted clears the flag, then calls the subclass
 * hook.
 */
package com.cytavio.adsdk.biz.request;

/**
 * 本类定义所有任务同一的互斥请求处理
 * 
 * 
 */
public abstract class ExclusiveRequestor implements RequestListener {
    public ExclusiveRequestor() {
    }

    private boolean inRequesting = false;

    /**
     * 
     * 自动发起请求，会判断有否正在执行的请求，如果有就忽略本次请求。
     * 
     * @param request
     */
    public synchronized void sendRequest(BaseRequest request) {
        // A call made while a request is outstanding is dropped, not queued.
        if (!inRequesting) {
            inRequesting = true;
            RequestMgr.getInstance().request(request);
        }
    }

    /**
     * 响应请求完成，调用内部抽象函数使用户得到请求完成通知。同时重置请求状态使得子类能够再次的请求。
     */
    public synchronized void onRequestCompleted(boolean successed, BaseRequest request) {
        // The flag is cleared before the hook runs, so the hook may send the next request. The
        // lock is reentrant, so that nested call succeeds.
        inRequesting = false;
        handleRequestCompleted(successed, request);
    }

    /**
     * 
     * 请求完成后，请求类调用请求发起者，请求发起者的实现，重写此方法。
     * 
     * @param successed
     *            标志是否请求成功。
     * @param request
     *            包含了请求时所用的数据。
     */
    protected abstract void handleRequestCompleted(boolean successed, BaseRequest request);

}
