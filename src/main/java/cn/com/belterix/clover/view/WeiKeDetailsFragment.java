/*
 * Keeps the current lesson in a field that starts from the fragment arguments and can be replaced
 * through refresData; show copies it into four views.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.WeiKeDTO;

/**
 * The details tab of the micro-lesson player: the lesson's name, its author, its view count and
 * whether it is a VIP lesson.
 */
public class WeiKeDetailsFragment extends Fragment {

	private WeiKeDTO weiKeDTO;
	private TextView tvResourceName;
	private TextView tvName;
	private TextView tvClicks;
	private View ivIsVip;

	public static WeiKeDetailsFragment newInstance(WeiKeDTO weiKeDTO, int weiKeFlag) {
		WeiKeDetailsFragment details = new WeiKeDetailsFragment();
		Bundle args = new Bundle();
		args.putParcelable("WeiKeDTO", weiKeDTO);
		args.putInt("PubWeiKe", weiKeFlag);
		details.setArguments(args);
		return details;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weike_details_layout, container, false);
		tvResourceName = (TextView) view.findViewById(R.id.tv_resource_name);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvClicks = (TextView) view.findViewById(R.id.tv_clicks);
		ivIsVip = view.findViewById(R.id.iv_isvip);
		// A lesson set by refresData before the view existed wins over the one in the arguments.
		if (weiKeDTO == null) {
			weiKeDTO = getArguments().getParcelable("WeiKeDTO");
		}
		show();
		return view;
	}

	/** Shows another lesson (the player switched to it). */
	public void refresData(WeiKeDTO weiKeDTO) {
		this.weiKeDTO = weiKeDTO;
		// Before onCreateView the views are null, so the lesson is only stored and shown once the
		// view is built.
		if (tvResourceName != null) {
			show();
		}
	}

	private void show() {
		tvResourceName.setText(weiKeDTO.getResourceName());
		tvName.setText(weiKeDTO.getName());
		// The view count fills the weike_clicks format string.
		tvClicks.setText(getString(R.string.weike_clicks, weiKeDTO.getClicks()));
		// Only isVip 1 shows the badge; any other value hides it.
		ivIsVip.setVisibility(weiKeDTO.getIsVip() == 1 ? View.VISIBLE : View.GONE);
	}
}
