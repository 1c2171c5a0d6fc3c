// Stand-in for the xUtils 2 LogUtils (not served): writes to android.util.Log, tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    /**
     * Always logs, while xUtils LogUtils skips a level whose allowD or allowE flag is false.
     */
    public static void d(String content) {
        Log.d(tag(), String.valueOf(content));
    }

    public static void e(String content) {
        Log.e(tag(), String.valueOf(content));
    }

    public static void e(String content, Throwable tr) {
        Log.e(tag(), String.valueOf(content), tr);
    }

    private static String tag() {
        // [0] is this method, [1] the LogUtils method, [2] its caller
        String className = new Throwable().getStackTrace()[2].getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
