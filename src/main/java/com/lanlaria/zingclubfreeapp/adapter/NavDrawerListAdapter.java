package com.lanlaria.zingclubfreeapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.models.NavDrawerItem;

import java.util.ArrayList;

/*this adapter class has been used
 * to display the navigation items in listview
 * */
public class NavDrawerListAdapter extends BaseAdapter{
	
	// declared one array list
	private ArrayList<NavDrawerItem> navDrawerItems;
	// Context object has been used to inflate the item layout
	private Context context;
	
	private String userName,walletBalance;
	
	/*constructor
	 * @param context:context used for inflating the rows
	 * @param navdraweritems:arraylist which contains menu items,
	 * that we need display in the listview
	 * */
	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems,String userName,String walletBalance){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		this.userName = userName;
		this.walletBalance = walletBalance;
	}

	@Override
	public int getCount() {
		// returns number of elements available in the list 
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		// returns the data available at the position
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// returns one id
		// for uniquely identify the rows ,we have passed position to it
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	/*
	 * this method has been used in displaying the menu items*/
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//mInflater spcaifies View hierachy
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}
		
		LinearLayout balanceLayout = (LinearLayout) convertView.findViewById(R.id.balanceId);
		// declared and initalized one textview title
		// this title has been used in displaying menu item 
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		TextView walletBalanceTextView = (TextView) convertView.findViewById(R.id.wallet_amount);
		LinearLayout profile = (LinearLayout) convertView.findViewById(R.id.profileLayout);
		ImageView profileImage = (ImageView) convertView.findViewById(R.id.profileImage);
		
		// the "profile" item shows the user name and wallet balance
		if(navDrawerItems.get(position).getTitle().equals("profile")){
			// setText has been used to set the title in Textview
			txtTitle.setText(userName);
			walletBalanceTextView.setText(walletBalance);
			balanceLayout.setVisibility(View.VISIBLE);
			profile.setVisibility(View.VISIBLE);
			profileImage.setVisibility(View.VISIBLE);
		}else{
			txtTitle.setText(navDrawerItems.get(position).getTitle());
			balanceLayout.setVisibility(View.GONE);
			profile.setVisibility(View.GONE);
		}
		return convertView;
	}

}
