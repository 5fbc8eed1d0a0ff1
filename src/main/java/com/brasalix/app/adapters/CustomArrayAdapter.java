/*
 * Relies on the row that ArrayAdapter builds from the resource passed in, then overwrites its text
 * and typeface in both the closed spinner and its drop-down.
 */
package com.brasalix.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brasalix.app.MainActivity;
import com.brasalix.app.objects.Categorie;

import java.util.ArrayList;

/**
 * Spinner adapter for the categories: the closed spinner and the drop-down both show the category
 * name in a TextView row.
 */
public class CustomArrayAdapter extends ArrayAdapter<Categorie> {

	public CustomArrayAdapter(Context context, int resource, ArrayList<Categorie> categories) {
		super(context, resource, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setNom(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setNom(position, super.getDropDownView(position, convertView, parent));
	}

	/**
	 * The row resource's root must be a TextView or the cast fails. The text comes from the
	 * Categorie at that position and the typeface is the thin one held statically by MainActivity.
	 */
	private View setNom(int position, View row) {
		TextView text = (TextView) row;
		text.setText(getItem(position).getNomCategorie());
		text.setTypeface(MainActivity.typeHVThin);
		return row;
	}
}
