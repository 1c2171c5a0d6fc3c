package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ActivenessRankItemAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivenessApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.ActivenessRankResult;
import cn.com.belterix.clover.utils.PopupWindowHelper;

import com.utils.CollectionUtils;

/**
 * The weekly popup over the home screen: the top classes of last week's activeness rank. It
 * shows only when the school has a rank; "more" opens the whole rank.
 */
public class ActivenessRankPopupView extends PopupWindowHelper {

	private static final int TOP = 5;

	private ActivenessRankItemAdapter adapter;

	public ActivenessRankPopupView(Activity activity, View parent) {
		super(activity, parent);
	}

	@Override
	public View getView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_activeness_rank, null);
		adapter = new ActivenessRankItemAdapter(mContext, ActivenessRankItemAdapter.VIEW_POPUPWINDOW);
		((ListView) view.findViewById(R.id.activeness_rank_list)).setAdapter(adapter);
		view.findViewById(R.id.activeness_rank_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.activeness_rank_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mContext.startActivity(new Intent(mContext, ActivenessRankHistoryView.class));
			}
		});
		return view;
	}

	/** Loads the rank, then shows the popup if there is one. */
	@Override
	public void show() {
		BaseTask<Void, ActivenessRankResult> task = new BaseTask<Void, ActivenessRankResult>() {
			@Override
			protected ActivenessRankResult doInBackground(Void... params) {
				try {
					return new ActivenessApiImpl().getActvnsRank(1, TOP);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ActivenessRankResult>() {
			@Override
			public void onSucess(ActivenessRankResult result) {
				if (result.isSuccess() && !CollectionUtils.isEmpty(result.getList())
						&& parent.getWindowToken() != null) {
					adapter.setList(result.getList());
					ActivenessRankPopupView.super.show();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
			}
		});
		task.execute();
	}
}
