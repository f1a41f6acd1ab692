/*
 * Adapts a string array to list rows by inflating the settings row layout for each position and
 * putting that position's string in the row's title view.
 */
package com.lanlaria.zingclubfreeapp.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

public class SettingAdapter extends ArrayAdapter<String> {
	Context context;
	String[] items;

	public SettingAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		items = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing false for attachToRoot applies the parent's layout params but leaves adding the
		// row to the list view.
		View row = inflater.inflate(R.layout.settings_row, parent, false);
		TextView label = (TextView) row.findViewById(R.id.title);
		label.setText(items[position]);
		ImageView view = (ImageView) row.findViewById(R.id.nextIcon);
		return row;
	}
}
