// Stand-in for the iFlytek speech SDK (outside engine, not served): the speech service is not set up in this build.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    /** There is no speech engine to start: the app id is not used. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
