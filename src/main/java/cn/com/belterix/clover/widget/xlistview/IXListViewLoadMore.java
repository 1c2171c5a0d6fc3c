package cn.com.belterix.clover.widget.xlistview;

/**
 * Called when an IXListView wants its next page (last row reached, or the footer tapped).
 */
public interface IXListViewLoadMore {
	void onLoadMore();
}
