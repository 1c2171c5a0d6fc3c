/*
 * Looks up the scanned code in the background and renders the answer as title and subtitle rows in
 * one container. The lookup answers with one of three entity types, and a null answer is replaced
 * by the code itself, so onSucess can tell a found item from a miss by type alone. Network errors
 * are shown as a toast, and the feed listener is bound to the rows container.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PropertyApi;
import cn.com.belterix.clover.album.api.PropertyApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.entity.CaptureEquip;
import cn.com.belterix.clover.entity.CaptureResultFj;
import cn.com.belterix.clover.entity.CaptureResultZc;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;

/**
 * What the asset scan (the scanner's page type 1) read: the code (extra "lsh") looked up on the
 * school's leXue server shows an asset, a room with its assets, or a device.
 */
public class CaptureResultActivity extends BaseActivity {

	private LinearLayout rowsLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_capture_result);
		((TextView) findViewById(R.id.header_title)).setText(R.string.capture_result_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rowsLl = (LinearLayout) findViewById(R.id.capture_result_rows);
		// May be null when the extra is absent; it goes to the lookup as it is.
		final String lsh = getIntent().getStringExtra("lsh");
		final PropertyApi api = new PropertyApiImpl();
		BaseTask<Void, Object> task = new BaseTask<Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					Object result = api.getPropertyInfo(lsh, null);
					// Returning the code on a miss sends onSucess to its last branch, which shows
					// the code under the not-found title.
					return result != null ? result : lsh;
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setFeedListener(new DefaultFeedListener(rowsLl));
		task.setTaskListener(new BaseTask.TaskListener<Object>() {
			@Override
			public void onSucess(Object result) {
				// Branches by type: asset, room, device, and otherwise the code string from a
				// miss.
				if (result instanceof CaptureResultZc) {
					showAsset((CaptureResultZc) result);
				} else if (result instanceof CaptureResultFj) {
					CaptureResultFj room = (CaptureResultFj) result;
					// A room shows its name and total first, then one row per listed asset with
					// name and code; a null list shows only the room row.
					addRow(room.getFjmc(), getString(R.string.capture_room, room.getTotal()));
					if (room.getList() != null) {
						for (CaptureResultZc asset : room.getList()) {
							addRow(asset.getZcmc(), asset.getLsh());
						}
					}
				} else if (result instanceof CaptureEquip) {
					CaptureEquip equip = (CaptureEquip) result;
					addRow(equip.getSbmc(), getString(R.string.capture_device));
					addRow(equip.getSbzt(), getString(R.string.capture_device_status));
				} else {
					addRow(getString(R.string.capture_not_found), (String) result);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/**
	 * Four rows: the name with the code in the subtitle, then model, place and keeper, each as the
	 * title over a fixed label.
	 */
	private void showAsset(CaptureResultZc asset) {
		addRow(asset.getZcmc(), getString(R.string.capture_asset, asset.getLsh()));
		addRow(asset.getGgxh(), getString(R.string.capture_asset_model));
		addRow(asset.getCfdd(), getString(R.string.capture_asset_place));
		addRow(asset.getSyr(), getString(R.string.capture_asset_keeper));
	}

	/**
	 * Inflated against rowsLl without attaching so the row gets its layout params, then appended;
	 * rows are only ever added.
	 */
	private void addRow(String title, String subtitle) {
		View row = getLayoutInflater().inflate(R.layout.item_title_subtitle, rowsLl, false);
		((TextView) row.findViewById(R.id.item_title)).setText(title);
		((TextView) row.findViewById(R.id.item_subtitle)).setText(subtitle);
		rowsLl.addView(row);
	}
}
