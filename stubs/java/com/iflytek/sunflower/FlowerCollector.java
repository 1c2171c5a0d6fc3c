// Stand-in for the iFlytek statistics SDK (outside service, not served): events go to the log only.
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlowerCollector {

    private static final String TAG = "FlowerCollector";

    /** No statistics service here: there is no debug output to switch. */
    public static void setDebugMode(boolean debug) {
    }

    /** No statistics service here: crashes are not reported anywhere. */
    public static void setCaptureUncaughtException(boolean capture) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> props) {
        Log.d(TAG, eventId + " " + props);
    }
}
