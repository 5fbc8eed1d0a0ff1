// Stand-in for the SlidingMenu library (jfeinstein10): the menu layout lies behind the activity content, which moves
// aside to show it; opened and closed from code, a tap on the moved content closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shifts the content by the menu's width at once to show the menu, where the library animates the
 * slide and can open it on a swipe; the mode, touch mode, sliding flag, shadow width and fade
 * degree are stored unused, and the slide style is ignored.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private int mode;
	private int touchModeAbove;
	private boolean slidingEnabled;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private View content;
	private View menu;
	private boolean menuShowing;
	private OnOpenListener onOpenListener;
	private OnCloseListener onCloseListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		addView(content);
		contentParent.addView(this);
	}

	public void setMenu(int res) {
		menu = LayoutInflater.from(getContext()).inflate(res, this, false);
		menu.setVisibility(GONE);
		addView(menu, 0, new LayoutParams(getResources().getDisplayMetrics().widthPixels - behindOffset, LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (menuShowing) return;
		menuShowing = true;
		menu.setVisibility(VISIBLE);
		content.setTranslationX(menu.getLayoutParams().width);
		if (onOpenListener != null) onOpenListener.onOpen();
	}

	public void showContent() {
		if (!menuShowing) return;
		menuShowing = false;
		menu.setVisibility(GONE);
		content.setTranslationX(0);
		if (onCloseListener != null) onCloseListener.onClose();
	}

	public void toggle() {
		if (menuShowing) showContent();
		else showMenu();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getX() >= content.getTranslationX()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) showContent();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
