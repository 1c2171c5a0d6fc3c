/*
 * Base receiver that copies the sys and sysType extras from each broadcast into fields, then asks
 * the subclass for a ViewType and routes TWEET and DISCOVER to their filter steps. The fields are
 * overwritten on every broadcast, and a null ViewType skips filtering.
 */
package cn.com.belterix.clover.mainreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.belterix.clover.widget.ViewType;

public abstract class MessageReceiver extends BroadcastReceiver {
	protected int sys;
	protected String sysType;

	@Override
    public void onReceive(Context context, Intent intent) {
		// A missing sys extra becomes -1, which is nonzero and so still passes the sys != 0 checks
		// in filter.
		this.sys = intent.getIntExtra("sys", -1);
		this.sysType = intent.getStringExtra("sysType");
		ViewType type = getViewType();
		if (type != null) {
			filter(type);
		}
    }

	protected void filter(ViewType type){
		switch (type) {
			case TWEET:
				if(sys != 0){
					doTweetFilter();
				}
				break;
			case DISCOVER:
				if(sys != 0){
					doApplicationFilter();
				}
				break;
			default:
				break;
		}
	}

	private void doApplicationFilter() {
	}

	private void doTweetFilter() {
	}

	protected abstract ViewType getViewType();
}
