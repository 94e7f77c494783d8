/*
 * Adds a pull-down header and a load-more footer to ListView, both hidden by a negative top
 * padding equal to their measured height. Dragging down from the top reveals the header as far as
 * the finger moves, and releasing past its full height starts a refresh. Stopping at the last row
 * shows the footer and asks for more. The owner must call onRefreshComplete after either callback,
 * since that is the only place that hides both views and clears the flags.
 */
package com.lorraria.push_dig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorraria.push_dig.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int STATE_PULL_REFRESH = 0;// 下拉刷新
	private static final int STATE_RELEASE_REFRESH = 1;// 松开刷新
	private static final int STATE_REFRESHING = 2;// 正在刷新

	/**
	 * Public, but refreshState must follow any change, or the header text falls out of step.
	 */
	public int mCurrentState = STATE_PULL_REFRESH;

	private View mHeaderView;
	private View mFooterView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private ProgressBar pbProgress;
	private TextView tvTitle;
	/**
	 * -1 means no drag start is recorded; it is set on down and cleared on up.
	 */
	private int startY = -1;
	private boolean isLoadingMore;
	private OnRefreshListener mListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = View.inflate(context, R.layout.refresh_header, null);
		pbProgress = (ProgressBar) mHeaderView.findViewById(R.id.pb_pull_list_header);
		tvTitle = (TextView) mHeaderView.findViewById(R.id.tv_pull_list_header_title);
		addHeaderView(mHeaderView);
		// measure(0, 0) measures unspecified, giving the natural height before any layout has run.
		mHeaderView.measure(0, 0);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
		refreshState();

		mFooterView = View.inflate(context, R.layout.refresh_listview_footer, null);
		addFooterView(mFooterView);
		mFooterView.measure(0, 0);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1) {
				startY = (int) ev.getRawY();
			}
			if (mCurrentState == STATE_REFRESHING) {
				break;
			}
			int dy = (int) ev.getRawY() - startY;
			if (dy > 0 && getFirstVisiblePosition() == 0) {
				// The header follows the finger. With an 80 px header, a 50 px drag gives padding
				// -30 (partly shown, pull state); a 100 px drag gives 20 and switches to the
				// release state.
				int padding = dy - mHeaderViewHeight;
				mHeaderView.setPadding(0, padding, 0, 0);
				if (padding > 0 && mCurrentState != STATE_RELEASE_REFRESH) {
					mCurrentState = STATE_RELEASE_REFRESH;
					refreshState();
				} else if (padding <= 0 && mCurrentState != STATE_PULL_REFRESH) {
					mCurrentState = STATE_PULL_REFRESH;
					refreshState();
				}
				// Consuming the move keeps the list from scrolling while the header is pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			startY = -1;
			if (mCurrentState == STATE_RELEASE_REFRESH) {
				refresh();
			} else if (mCurrentState == STATE_PULL_REFRESH) {
				mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 松开刷新状态下开始刷新
	 */
	public void refresh() {
		// Acts only in the release state, so a call while idle or already refreshing does nothing.
		if (mCurrentState == STATE_RELEASE_REFRESH) {
			mCurrentState = STATE_REFRESHING;
			mHeaderView.setPadding(0, 0, 0, 0);
			refreshState();
			setSelection(0);
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
	}

	private void refreshState() {
		switch (mCurrentState) {
		case STATE_PULL_REFRESH:
			tvTitle.setText(R.string.pull_to_refresh);
			pbProgress.setVisibility(View.INVISIBLE);
			break;
		case STATE_RELEASE_REFRESH:
			tvTitle.setText(R.string.release_to_refresh);
			pbProgress.setVisibility(View.INVISIBLE);
			break;
		case STATE_REFRESHING:
			tvTitle.setText(R.string.refreshing);
			pbProgress.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 刷新或加载结束，收起头和脚
	 */
	public void onRefreshComplete(boolean success) {
		// Resets header and footer whichever operation finished, so one call serves both refresh
		// and load-more.
		isLoadingMore = false;
		mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		mCurrentState = STATE_PULL_REFRESH;
		refreshState();
		mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1 && !isLoadingMore) {
			// Set before calling out, so repeated idle events at the bottom request nothing more
			// until onRefreshComplete clears it.
			isLoadingMore = true;
			mFooterView.setPadding(0, 0, 0, 0);
			setSelection(getCount() - 1);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
