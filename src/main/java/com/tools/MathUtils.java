/*
 * Converts density-independent pixels to pixels for the screen of the given context.
 */
package com.tools;

import android.content.Context;

/**
 * Unit conversions.
 */
public class MathUtils {

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds the result, e.g. 3 dp at density 1.5 is 4.5 + 0.5 =
		// 5.0, which gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
