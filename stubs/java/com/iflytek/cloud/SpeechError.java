// Stand-in for the iFlytek speech SDK (outside engine, not served): the error a speech listener receives.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private static final long serialVersionUID = 1L;

    public SpeechError(String description) {
        super(description);
    }
}
