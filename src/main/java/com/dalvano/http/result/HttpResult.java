package com.dalvano.http.result;

/**
 * Base of every server answer: resultCode 0 is success, otherwise resultMsg says why. ts is the
 * server time of the answer, which callers store to ask only for later changes next time.
 */
public class HttpResult {
    private int resultCode;
    private String resultMsg;
    private long ts;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
