/*
 * Builds a title-less dialog with two relation choices. Tapping either closes it and passes the
 * tapped text to boundRelation. boundRelation maps the text to a code and posts the server call on
 * the app's executor, away from the main thread.
 */
package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.api.RoleApiImpl;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.exception.HttpException;

import com.lidroid.xutils.util.LogUtils;

/**
 * Asks a parent how they relate to the child (dad or mum) and sends the choice to the server
 * (relation 1 dad, 2 mum). boundRelation is the hook a screen extends to keep the choice too.
 */
public class BoundRelationDialog extends Dialog implements View.OnClickListener {

	private final TextView fatherTv;

	public BoundRelationDialog(Context context) {
		super(context);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bound_relation);
		// The width is five sixths of the screen, so 1080 pixels gives 900.
		getWindow().setLayout(UIhelper.getScreenWidth() * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
		fatherTv = (TextView) findViewById(R.id.relation_father);
		fatherTv.setOnClickListener(this);
		findViewById(R.id.relation_mother).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Assumes the clicked view is a TextView; only the two relation choices are registered.
		boundRelation(((TextView) v).getText().toString());
	}

	/** Sends the chosen relation (the text of the tapped choice) to the server. */
	protected void boundRelation(String relation) {
		// Only the father text gives 1; any other text, the mother choice included, gives 2.
		final int code = relation.equals(fatherTv.getText().toString()) ? 1 : 2;
		AppContext.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					new RoleApiImpl().boundRelation(AppContext.getInstance(), code);
				} catch (HttpException e) {
					// A failure is only logged, and the dialog is already gone by then.
					LogUtils.e("bound relation failed: " + e.getMessage());
				}
			}
		});
	}
}
