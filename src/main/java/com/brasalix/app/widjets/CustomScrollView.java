/*
 * Horizontal scroll view that detects when scrolling has stopped by sampling its horizontal
 * offset, then calls the registered listener once.
 */
package com.brasalix.app.widjets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomScrollView extends HorizontalScrollView {
	private int newCheck = 100;
	private onScrollStopListener onScrollstopListener;
	private int initialPosition;

	/**
	 * Reposts itself every newCheck milliseconds until two samples match. For example, offsets 0
	 * then 240 repost the task, and 240 then 240 fire the listener.
	 */
	private Runnable scrollerTask = new Runnable() {

		public void run() {

			int newPosition = getScrollX();
			if (initialPosition - newPosition == 0) {

				if (onScrollstopListener != null) {

					onScrollstopListener.onScrollStoped();
				}
			} else {
				initialPosition = getScrollX();
				CustomScrollView.this.postDelayed(scrollerTask, newCheck);
			}
		}
	};

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollStopListener(
			onScrollStopListener listner) {
		this.onScrollstopListener = listner;
	}

	/**
	 * Nothing in this class calls this, so polling starts only when the view's user calls it.
	 */
	public void startScrollerTask() {

		initialPosition = getScrollX();
		CustomScrollView.this.postDelayed(scrollerTask, newCheck);
	}

	public interface onScrollStopListener {
		void onScrollStoped();
	}
}
