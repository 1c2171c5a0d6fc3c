/*
 * Starts system activities for mail and phone links from any Context, and asks for confirmation
 * before the dialler opens.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;

/**
 * Follows mailto: and tel: links: writes an e-mail, or asks before dialling the number.
 */
public class LinkHelper {

	private final Context context;

	public LinkHelper(Context context) {
		this.context = context;
	}

	/** Opens the mail app on a new mail to the address of the mailto: link. */
	public void sendEmail(String mailto) {
		start(new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto)));
	}

	/** Asks whether to call the number of the tel: link; yes opens the dialler with it. */
	public void showTelDialog(final String tel) {
		// Drops the scheme, so "tel:12345" shows "12345"; a string shorter than four characters
		// throws here.
		String number = tel.substring("tel:".length());
		FoxConfirmDialog dialog = new FoxConfirmDialog(context, context.getString(R.string.tel_dialog_title),
				context.getString(R.string.tel_dialog_content, number));
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// ACTION_DIAL only fills in the dialler; the user still places the call.
				start(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
			}
		}).setOnNegativeButtonClickListener(null);
		dialog.show();
	}

	private void start(Intent intent) {
		// Starting an activity from a non-activity context needs a new task, or Android refuses
		// it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
