/*
 * Renders search results from parallel lists, with the row count taken from nameList passed to the
 * super constructor. getView reuses convertView when one is given. It fills the name, category and
 * both cash-back texts from the same position in each list, then asks ImageLoader to fill the icon
 * from the image prefix and suffix. Both cash-back texts stay visible, and their labels come from
 * string resources.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

import java.util.ArrayList;

public class DisplaySearchedOffersAdapter extends ArrayAdapter{
	private ArrayList<String> categoryList;
	private ArrayList<String> nameList;
	Activity activity;
	ArrayList<String> countryList,freeMemberOffersList,paidMemberOffersList,imageList,imageSuffixList;
	public ImageLoader imageLoader;

	public DisplaySearchedOffersAdapter(Activity activity,ArrayList<String> nameList,ArrayList<String> categoryList,ArrayList<String> countryList,ArrayList<String> imageList,ArrayList<String> imageSuffixList,ArrayList<String> freeMemberOffersList,ArrayList<String> paidMemberOffersList,ArrayList<String> payByCardList,ArrayList<String> payByWalletList,ArrayList<String> merchantIdList,ArrayList<String> terminalIdList) {
		super(activity, R.layout.display_searched_offers,nameList);
		this.activity=activity;
		this.nameList=nameList;
		this.categoryList=categoryList;
		this.countryList=countryList;
		this.imageList=imageList;
		this.imageSuffixList=imageSuffixList;
		this.freeMemberOffersList=freeMemberOffersList;
		this.paidMemberOffersList=paidMemberOffersList;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent){
		View rowView=convertView;

		// Inflation happens only for a fresh row; reused rows have all their fields rewritten
		// below so stale values never remain.
		if(rowView==null){
			LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.display_searched_offers, null);
		}

		TextView nameView=(TextView)rowView.findViewById(R.id.searched_name);
		TextView categoryView=(TextView)rowView.findViewById(R.id.searched_category);
		ImageView iconImageView=(ImageView)rowView.findViewById(R.id.searched_image);
		TextView premiumCashBackTextView=(TextView)rowView.findViewById(R.id.premiumCashBack);
		TextView basicCashBackTextView=(TextView)rowView.findViewById(R.id.basicCashBack);
		
		nameView.setText(nameList.get(position));
		categoryView.setText(categoryList.get(position));
		// Each label is the resource string followed directly by the offer value, with no
		// separator added; a null entry prints as "null".
		premiumCashBackTextView.setText(activity.getString(R.string.premiumCashBack)+paidMemberOffersList.get(position));
		basicCashBackTextView.setText(activity.getString(R.string.basicCashBack)+freeMemberOffersList.get(position));
		
		// The same position must exist in imageList and imageSuffixList, or the get call throws
		// before the row is returned.
		imageLoader.DisplayImage(imageList.get(position),imageSuffixList.get(position), iconImageView);
		System.out.println("adapters"+countryList.size());
		return rowView;

	}

}
