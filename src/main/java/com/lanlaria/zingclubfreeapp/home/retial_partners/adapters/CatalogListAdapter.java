/*
 * Keeps a reference to the caller's list itself, so changes to that list appear after
 * notifyDataSetChanged. Each row shows only the category name.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.CategoryDetailsVO;

import java.util.List;

/**
 * List adapter showing the category names of a retailer's catalogue
 * 
 */
public class CatalogListAdapter extends BaseAdapter {

    private Activity activity;
    private List<CategoryDetailsVO> categoryList;

    public CatalogListAdapter(Activity activity, List<CategoryDetailsVO> categoryList) {
        this.activity = activity;
        this.categoryList = categoryList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never called while the list is
        // null.
        return categoryList == null ? 0 : categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position. Callers map a click back to a category through getItem or
        // their own list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated layout. Only the name is rebound, which is all the row
        // holds.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.catalog_list_item, parent, false);
        }
        TextView categoryNameTV = convertView.findViewById(R.id.catalog_list_item_name);
        categoryNameTV.setText(categoryList.get(position).getCategoryName());
        return convertView;
    }

}
