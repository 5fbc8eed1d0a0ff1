// Stand-in for the pull-to-refresh list with load-more (com.costum.android.widget): scrolling to the end shows the
// footer progress bar and asks for more rows.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final ProgressBar progressBar;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean loadingMore;
	private int scrollState = SCROLL_STATE_IDLE;

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(GONE);
		FrameLayout footer = new FrameLayout(context);
		footer.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		progressBar.setVisibility(GONE);
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		loadingMore = false;
	}

	public void shouldProgressBarBeVisible(boolean visible) {
		progressBar.setVisibility(visible ? VISIBLE : GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onLoadMoreListener != null && !loadingMore && !refreshing && scrollState != SCROLL_STATE_IDLE
				&& visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadingMore = true;
			progressBar.setVisibility(VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}
}
