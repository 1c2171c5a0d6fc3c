package cn.com.belterix.clover.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM card checks.
 */
public class SimUtils {

    /**
     * True when a SIM card is present and ready for calls.
     */
    public static boolean isCanUseSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
