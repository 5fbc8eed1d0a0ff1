/*
 * TextView drawn in a font loaded from assets once per process and cached in a static field, so
 * later instances reuse the same Typeface.
 */
package com.brasalix.app.widjets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaNeueLightTextview extends TextView {
	private static Typeface type;

	public HelveticaNeueLightTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Loaded only when the first view is built; later views share it.
		if (type == null)
			type = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLight.ttf");
		setTypeface(type);
	}
}
