/*
 * TextView drawn in a font loaded from assets once per process and cached in a static field, so
 * later instances reuse the same Typeface.
 */
package com.brasalix.app.widjets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaNeueThinItalicTextview extends TextView {
	private static Typeface type;

	/**
	 * For building the view in code; it passes no attributes to the main constructor.
	 */
	public HelveticaNeueThinItalicTextview(Context context) {
		this(context, null);
	}

	public HelveticaNeueThinItalicTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Loaded only when the first view is built; later views share it.
		if (type == null)
			type = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueThinItalic.ttf");
		setTypeface(type);
	}
}
