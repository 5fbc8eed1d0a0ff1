/*
 * ImageView whose measured height is its width times the drawable's height over its width,
 * whatever the height limit. For example, 1080 wide with a 400x300 picture gives 810. With no
 * drawable, or one without an intrinsic size, it measures normally.
 */
package com.brasalix.app.widjets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Takes the whole width it is given; its height follows the picture's aspect ratio.
 */
public class FillWidthImageView extends ImageView {

	public FillWidthImageView(Context context) {
		super(context);
	}

	public FillWidthImageView(Context context, AttributeSet attrs) {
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
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
