/*
 * Carries the outcome of one check. The flag starts true and the message null; validators set both
 * only when a check fails.
 */
package com.dalvalio.util;

public class ValidationResult {
    private boolean resultFlg = true;
    private String resultStr;

    public boolean isResultFlg() {
        return resultFlg;
    }

    public void setResultFlg(boolean resultFlg) {
        this.resultFlg = resultFlg;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

}
