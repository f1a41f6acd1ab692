package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One cell per category name, in list order, so a grid position indexes the caller's list.
 */
public class DisplayCategoryAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> categoryList;

	public DisplayCategoryAdapter(Activity activity, ArrayList<String> categoryList) {
		this.activity = activity;
		this.categoryList = categoryList;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView categoryName = (TextView) cell.findViewById(android.R.id.text1);
		categoryName.setText(categoryList.get(position));
		return cell;
	}
}
