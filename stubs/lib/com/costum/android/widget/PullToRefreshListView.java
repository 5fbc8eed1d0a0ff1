// Stand-in for the pull-to-refresh list (com.costum.android.widget): a ListView whose header row (position 0)
// asks for a refresh when the list is pulled down from its top or when the row is tapped.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private OnRefreshListener onRefreshListener;
	boolean refreshing;
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		header.setPadding(pad, pad, pad, pad);
		header.setGravity(Gravity.CENTER);
		header.setText("Tirer pour actualiser");
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(header);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("Tirer pour actualiser");
	}

	private void refresh() {
		if (refreshing || onRefreshListener == null) return;
		refreshing = true;
		header.setText("Chargement\u2026");
		onRefreshListener.onRefresh();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0 && getFirstVisiblePosition() == 0
				&& ev.getY() - downY > header.getHeight()) {
			refresh();
		}
		return super.dispatchTouchEvent(ev);
	}
}
