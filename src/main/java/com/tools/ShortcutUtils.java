/*
 * Builds the broadcast that asks the launcher for a home-screen shortcut, and checks through the
 * launcher's favorites provider whether one with the app's label already exists. Both go through
 * getLabel, so the title that is checked is the same one the shortcut is created with. Calling
 * hasShortcut before CreateShot avoids a second request.
 */
package com.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * The app's shortcut on the home screen, through the launcher's install-shortcut broadcast.
 */
public class ShortcutUtils {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String LAUNCHER_FAVORITES = "content://com.android.launcher2.settings/favorites?notify=true";

	private String getLabel(Context context) {
		// The label from the manifest, resolved through the package manager, so it may be a
		// localized name.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * True when the launcher lists a shortcut with the app's name.
	 */
	public boolean hasShortcut(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Asks only for the title column, filtered to rows whose title equals the label; the
			// row count alone decides the answer.
			cursor = resolver.query(Uri.parse(LAUNCHER_FAVORITES), new String[] { "title" },
					"title=?", new String[] { getLabel(context) }, null);
			return cursor != null && cursor.getCount() > 0;
		} catch (RuntimeException e) {
			// the launcher does not share its list
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Asks the launcher to add a shortcut, with the icon, that starts the activity.
	 */
	public void CreateShot(Context context, int iconRes, Class<?> activity) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		// An explicit component with MAIN and LAUNCHER, so tapping the shortcut starts that
		// activity the same way the app icon does.
		launch.setClassName(context, activity.getName());
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getLabel(context));
		// Asks the launcher not to add a second shortcut of the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconRes));
		context.sendBroadcast(shortcut);
	}
}
