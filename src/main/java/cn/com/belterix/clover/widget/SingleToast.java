package cn.com.belterix.clover.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast for the whole app: a new message replaces the one on screen instead of queueing
 * behind it.
 */
public class SingleToast {

	private static Toast toast;

	public static void show(Context context, int resId, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), resId, duration);
		toast.show();
	}
}
