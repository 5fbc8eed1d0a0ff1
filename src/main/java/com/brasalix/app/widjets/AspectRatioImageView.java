/*
 * Sizes itself from its drawable's proportions. It starts from the full offered width and, if that
 * makes it taller than the allowed height, shrinks both sides to fit. Without a drawable of usable
 * size it measures like a plain ImageView.
 */
package com.brasalix.app.widjets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * As large as the space allows while keeping the picture's aspect ratio.
 */
public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, 600 wide with a 400x200 picture gives 300 high; if only 200 is allowed, the
		// height becomes 200 and the width 400.
		int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		// UNSPECIFIED carries no real limit, so only in that case is the height left uncapped.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > maxHeight) {
			height = maxHeight;
			width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
		}
		setMeasuredDimension(width, height);
	}
}
