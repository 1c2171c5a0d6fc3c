/*
 * Lists the host's stored system messages of the kinds in Constants.relatedMe. onCreate loads them
 * from the chat database on the main thread before setting the adapter, so the list and the empty
 * view show the full set at once; nothing reloads them afterwards. loadMessages runs one query per
 * message type for the current account, merges the results and sorts them by transfer time, newest
 * first. MsgAdapter renders each row with name, text, formatted time and avatar.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * "Related to me": the received system messages about the host (likes, comments, replies, @me,
 * relatives; Constants.relatedMe), newest first.
 */
public class RelatedMeActivity extends BaseActivity {

	/**
	 * Filled once by loadMessages; the adapter reads it directly.
	 */
	private List<XmppMsg> msgs = new ArrayList<XmppMsg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_related_me);
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.s3_related_me);
		// Must run before the empty-view check below, which reads msgs.
		loadMessages();
		ListView listView = (ListView) findViewById(R.id.related_me_list);
		listView.setAdapter(new MsgAdapter());
		findViewById(R.id.related_me_empty).setVisibility(msgs.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void loadMessages() {
		DbUtils db = DbManager.getChatDbUtils(this);
		String account = new ServiceBuilder().getAccountName();
		try {
			// One query per type, with results appended. A type listed twice in relatedMe would
			// add its messages twice.
			for (String sysType : Constants.relatedMe) {
				List<XmppMsg> list = db.findAll(Selector.from(XmppMsg.class)
						.where(WhereBuilder.b("userid", "=", account)).and("sysType", "=", sysType));
				if (list != null) {
					msgs.addAll(list);
				}
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
		Collections.sort(msgs, new Comparator<XmppMsg>() {
			@Override
			public int compare(XmppMsg a, XmppMsg b) {
				// Comparing b to a gives newest first, so a message from 10:05 is placed above one
				// from 09:40.
				return b.getTranstime().compareTo(a.getTranstime());
			}
		});
	}

	private class MsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, and every field is set below so no earlier
			// row's text remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(RelatedMeActivity.this).inflate(R.layout.item_related_me, parent,
						false);
			}
			XmppMsg msg = msgs.get(position);
			((TextView) convertView.findViewById(R.id.related_me_name)).setText(msg.getUserName());
			((TextView) convertView.findViewById(R.id.related_me_content)).setText(msg.getMessage());
			((TextView) convertView.findViewById(R.id.related_me_time)).setText(
					DateUtils.getDateToStr(msg.getTranstime().getTime()));
			ImageView avatar = (ImageView) convertView.findViewById(R.id.related_me_avatar);
			// Without a sender id, the default avatar is set directly. Otherwise a round avatar is
			// loaded from the base url, and default_avatar is passed along as well.
			if (TextUtils.isEmpty(msg.getFromUid())) {
				avatar.setImageResource(R.drawable.default_avatar);
			} else {
				AppContext.getInstance().getBitmapManager().displayRoundImage(
						Constants.buildAvatarUrl(SettingManager.getBaseUrl(), msg.getFromUid()), avatar,
						R.drawable.default_avatar);
			}
			return convertView;
		}
	}
}
