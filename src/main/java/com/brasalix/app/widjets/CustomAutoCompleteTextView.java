package com.brasalix.app.widjets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

/**
 * Suggestions are HashMap rows; the chosen one writes its "description" into the field.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// PlacesTask supplies plain String rows. These take the default path and show their own
		// text.
		if (selectedItem instanceof HashMap)
			return (String) ((HashMap) selectedItem).get("description");
		return super.convertSelectionToString(selectedItem);
	}
}
