package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One cell per category name, in list order, so a grid position indexes the caller's list.
 */
public class DisplayCategoryAdapter extends ArrayAdapter<String> {

	public DisplayCategoryAdapter(Activity activity, ArrayList<String> categoryList) {
		super(activity, android.R.layout.simple_list_item_1, categoryList);
	}
}
