/*
 * Binds MailInfo items to rows of a mail list, reusing row views through a ViewHolder stored as
 * the view tag. The folder flag given at construction decides whether a row's title shows the
 * first receiver (sent and draft folders) or the sender, and whether the unread marker can appear.
 * Edit mode shows a selection icon whose clicks flip the item's checked flag. Star and selection
 * clicks are handed to listeners that callers register; the adapter itself never changes an item's
 * star value.
 */
package cn.com.belterix.mail.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.mail.bean.MailInfo;

import com.utils.DateUtils;

import java.text.SimpleDateFormat;

/**
 * 邮件列表adapter
 */
public class MailListAdapter extends ArrayListAdapter<MailInfo> {
	/**
	 * When true, rows show the selection icon; setEdit does not refresh the list, so visible rows
	 * change only on their next getView.
	 */
	private boolean isEdit;
	private ItemSelectListener itemSelectListener;
	private ItemMarkStarListener itemMarkStarListener;
	/**
	 * Compared against "sendbox", "draftbox" and "starbox"; it is null with the one-argument
	 * constructor, so every row then takes the sender-title and unread-marker branches.
	 */
	private String mailTypeFlag;

	public MailListAdapter(Activity context) {
		super(context);
	}
	
	public MailListAdapter(Activity activity, String typeFlag) {
		this(activity);
		mailTypeFlag = typeFlag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_mail_list, null);
			holder.ivMailSelect = (ImageView) convertView.findViewById(R.id.iv_mail_selected);
			holder.ivMailRead = (ImageView) convertView.findViewById(R.id.iv_mail_read);
			holder.ivMailStar = (ImageView) convertView.findViewById(R.id.iv_mail_star);
			holder.tvMailTitle = (TextView) convertView.findViewById(R.id.tv_mail_title);
			holder.tvMailTime = (TextView) convertView.findViewById(R.id.tv_mail_time);
			holder.tvMailSubject = (TextView) convertView.findViewById(R.id.tv_mail_subject);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MailInfo item = mList.get(position);
		if (item == null) {
			return convertView;
		}

		String tvTitle = mContext.getString(R.string.mail_no_title);
		// In the sent and draft folders the title is the first receiver's name, falling back to
		// its receiver name; with no receivers the no-title string stays.
		if("sendbox".equals(mailTypeFlag) || "draftbox".equals(mailTypeFlag)) {
			if(item.getReceiverList() != null && item.getReceiverList().size() > 0) {
				tvTitle = item.getReceiverList().get(0).getName();
				if(TextUtils.isEmpty(tvTitle)) {
					tvTitle = item.getReceiverList().get(0).getReceiverName();
				}
			}
		} else {
			// In other folders the sender name is preferred over getSender; if both are empty the
			// no-title string stays.
			if(!TextUtils.isEmpty(item.getSenderName())) {
				tvTitle = item.getSenderName(); 
			} else if(!TextUtils.isEmpty(item.getSender())) {
				tvTitle = item.getSender();
			}
		}
		holder.tvMailTitle.setText(tvTitle);
		String tvSubject = item.getSubject();
		if(TextUtils.isEmpty(tvSubject)) {
			tvSubject = mContext.getString(R.string.mail_no_subject);
		}
		// Urgent mail (urgent == 1) gets a red "!" prefix, which is why the subject goes through
		// Html.fromHtml; for example "Hi" becomes "<font color=red>!</font>Hi".
		if(item.getUrgent() == 1) {
			tvSubject = "<font color=red>"+"!"+"</font>"+tvSubject;
		}
		holder.tvMailSubject.setText(Html.fromHtml(tvSubject));

		// Send dates must be "yyyy-MM-dd HH:mm:ss", e.g. "2020-01-05 08:30:00"; on a parse failure
		// the time view is cleared.
		try {
			holder.tvMailTime.setText(DateUtils.getDateToStr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"). 
					parse(item.getSendDate()).getTime()));
		} catch (Exception e) {
			holder.tvMailTime.setText("");
			e.printStackTrace();
		}

		// The icon is drawn right of the subject at 25x25; the else branch clears it so a recycled
		// row does not keep a previous mail's attachment icon.
		if(item.getAttachmentCount() > 0) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_attachmen);  
			drawable.setBounds(0, 0, 25, 25);
			holder.tvMailSubject.setCompoundDrawables(null, null, drawable, null);
			holder.tvMailSubject.setCompoundDrawablePadding(10);
		} else {
			holder.tvMailSubject.setCompoundDrawables(null, null, null, null);
		}

		holder.ivMailStar.setSelected((1 == item.getStar()) ? true : false);

		// Passes the item's current star state (true only when star == 1) to the listener, which
		// is left to decide how to change it.
		holder.ivMailStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean curStarStatus = (1 == item.getStar()) ? true : false;
				if(null != itemMarkStarListener) {
					itemMarkStarListener.markStar(curStarStatus,item);
				}
			}
		});

		// The unread marker is hidden for drafts shown in the star folder and for every row of the
		// sent and draft folders; otherwise it shows only when readed is 0.
		if("starbox".equals(mailTypeFlag) 
				&& "draftbox".equals(item.getFolder())){//标星
			holder.ivMailRead.setVisibility(View.INVISIBLE);
		} else if("sendbox".equals(mailTypeFlag) 
				|| "draftbox".equals(mailTypeFlag)) {//草稿与已发送
			holder.ivMailRead.setVisibility(View.INVISIBLE);
		} else {//其他
			int readStatus = item.getReaded();
			holder.ivMailRead.setVisibility((0 == readStatus) ? View.VISIBLE : View.INVISIBLE);//0:未读
		}
		if(isEdit){
			holder.ivMailSelect.setVisibility(View.VISIBLE);
			// Each click flips the item's checked flag, mirrors it on the icon, and then reports
			// the new state with the item.
			holder.ivMailSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setChecked(!item.isChecked());
					v.setSelected(item.isChecked());
					if (null != itemSelectListener) {
						itemSelectListener.onSelect(item.isChecked(), item);
					}
				}
			});
		} else {
			holder.ivMailSelect.setVisibility(View.GONE);
		}
		// The selected state is restored from the item on every bind, even when the icon is
		// hidden, so a recycled row matches its new item.
		holder.ivMailSelect.setSelected(item.isChecked());
		return convertView;
	}

	class ViewHolder {
		ImageView ivMailSelect;
		ImageView ivMailRead;
		ImageView ivMailStar;
		TextView tvMailTitle;
		TextView tvMailTime;
		TextView tvMailSubject;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean edit) {
		this.isEdit = edit;
	}

	public void setItemSelectListener(ItemSelectListener selectListener) {
		this.itemSelectListener = selectListener;
	}

	public void setItemMarkStarListener(
			ItemMarkStarListener itemMarkStarListener) {
		this.itemMarkStarListener = itemMarkStarListener;
	}

	public static interface ItemSelectListener {
		void onSelect(boolean isCheck,MailInfo item);
	}

	public interface ItemMarkStarListener {
		void markStar(boolean isMarkStar, MailInfo item);
	}
}
