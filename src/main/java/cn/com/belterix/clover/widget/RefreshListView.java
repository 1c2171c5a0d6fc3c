/*
 * Extends ListView with a header hidden by negative top padding and a footer status row, driven by
 * four states: DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. onTouchEvent moves the
 * header with the finger and decides on release whether to call refreshingData.
 * onScrollStateChanged calls loadMoreData when scrolling stops at the end. existMoreData and
 * loadingMore gate load-more and choose the footer text. The list is its own scroll listener and
 * relays each event to the page's listener.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

/**
 * List with pull-down refresh and load-more at the end. Pulling the top of the list down past the
 * header's height and letting go starts refreshingData; reaching the last row while more data
 * exists starts loadMoreData. The page ends each with refreshingDataComplete or
 * loadMoreDataComplete, and says noMoreDataToBeLoaded when the last page has come.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves at a third of the finger's speed. */
	private static final int RATIO = 3;

	private View header, headerProgress, footer, footerProgress;
	private TextView headerText, footerText;
	private int headerHeight;
	private int state = DONE;
	/**
	 * Y where a pull began, or -1 while no pull is being tracked.
	 */
	private float startY = -1;
	private boolean existMoreData = true;
	private boolean loadingMore;
	private OnTaskDoingListener listener;
	private OnScrollListener scrollListener;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = View.inflate(context, R.layout.widget_refresh_header, null);
		headerProgress = header.findViewById(R.id.widget_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.widget_refresh_text);
		// Measured unconstrained before it is attached, so headerHeight is its natural height and
		// a top padding of -headerHeight hides it fully.
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerHeight = header.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		// Added as non-selectable item 0, so getFirstVisiblePosition() == 0 means the header row
		// is on screen.
		addHeaderView(header, null, false);

		footer = View.inflate(context, R.layout.widget_refresh_footer, null);
		footerProgress = footer.findViewById(R.id.widget_refresh_progress);
		footerText = (TextView) footer.findViewById(R.id.widget_refresh_text);
		addFooterView(footer, null, false);
		// Goes to super because the overridden setOnScrollListener only stores the page's
		// listener, which keeps this list's own scroll handling in place.
		super.setOnScrollListener(this);
	}

	public void setOnTaskDoingListener(OnTaskDoingListener l) {
		listener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The page's listener is called from this list's callbacks, after the load-more check.
		scrollListener = l;
	}

	/** Drops the built-in "more" row; load-more still runs when the last row is reached. */
	public void removeFooterView() {
		removeFooterView(footer);
	}

	/** Opens the header fully, as while refreshing. */
	public void showHeaderView() {
		setHeaderPadding(0);
	}

	/** Puts the header in its refreshing state, spinner turning. */
	public void startLoadingAnimation() {
		state = REFRESHING;
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.widget_refreshing);
	}

	public void refreshingDataComplete() {
		state = DONE;
		headerProgress.setVisibility(View.GONE);
		setHeaderPadding(-headerHeight);
	}

	public void loadMoreDataComplete() {
		loadingMore = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText(existMoreData ? R.string.widget_load_more : R.string.widget_no_more);
	}

	public void noMoreDataToBeLoaded() {
		existMoreData = false;
		// While a load runs, the footer keeps its loading text, and loadMoreDataComplete then
		// shows "no more".
		if (!loadingMore) {
			footerText.setText(R.string.widget_no_more);
		}
	}

	public void setExistMoreData(boolean existMoreData) {
		this.existMoreData = existMoreData;
		if (!loadingMore) {
			footerText.setText(existMoreData ? R.string.widget_load_more : R.string.widget_no_more);
		}
	}

	private void setHeaderPadding(int top) {
		header.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can start only if the first row is visible at touch down; otherwise a later
			// move that finds the list back at the top starts it.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// Example with headerHeight 60: a finger 240 px below the start gives pulled 80,
				// padding 20 and RELEASE_TO_REFRESH, while 120 px gives 40, padding -20 and
				// PULL_TO_REFRESH.
				int pulled = (int) (ev.getY() - startY) / RATIO;
				if (pulled > 0) {
					setHeaderPadding(pulled - headerHeight);
					state = pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					headerText.setText(state == RELEASE_TO_REFRESH ? R.string.widget_release_to_refresh : R.string.widget_pull_to_refresh);
					// Pins the list to its top, and returning true keeps ListView from also
					// scrolling for this move.
					setSelection(0);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// A release past the threshold opens the header fully and starts the refresh; a
			// release short of it hides the header again.
			if (state == RELEASE_TO_REFRESH) {
				showHeaderView();
				startLoadingAnimation();
				if (listener != null) {
					listener.refreshingData(this);
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				setHeaderPadding(-headerHeight);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this holds when the footer row is visible;
		// no load starts while a refresh runs.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1
				&& existMoreData && !loadingMore && state != REFRESHING && listener != null) {
			// Blocks repeat loads until loadMoreDataComplete clears it.
			loadingMore = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText(R.string.widget_loading);
			listener.loadMoreData(this);
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			// Passes every scroll event straight to the page's listener.
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface OnTaskDoingListener {
		void refreshingData(RefreshListView view);

		void loadMoreData(RefreshListView view);
	}
}
