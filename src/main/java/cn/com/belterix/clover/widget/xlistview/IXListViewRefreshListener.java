package cn.com.belterix.clover.widget.xlistview;

/**
 * Called when an IXListView starts a refresh (pulled down, or startRefresh).
 */
public interface IXListViewRefreshListener {
	void onRefresh();
}
