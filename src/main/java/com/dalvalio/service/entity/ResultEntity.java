package com.dalvalio.service.entity;

/**
 * Outcome of a call that reports its error instead of throwing: the success flag, the error text
 * on failure and the backend's answer on success.
 */
public class ResultEntity {
    private boolean sucFlg;
    private String error_msg;
    private String rltMsg;

    public boolean isSucFlg() {
        return sucFlg;
    }

    public void setSucFlg(boolean sucFlg) {
        this.sucFlg = sucFlg;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getRltMsg() {
        return rltMsg;
    }

    public void setRltMsg(String rltMsg) {
        this.rltMsg = rltMsg;
    }
}
