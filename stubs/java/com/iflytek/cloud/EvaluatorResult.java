// Stand-in for the iFlytek speech SDK (outside engine, not served): a speech evaluation result (its XML text).
package com.iflytek.cloud;

public class EvaluatorResult {

    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
