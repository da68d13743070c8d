package com.cytavio.adsdk.api;

/**
 * What the log server answered to one action log.
 */
public class SubmitLogResult {
    private boolean success;
    private int gold;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
