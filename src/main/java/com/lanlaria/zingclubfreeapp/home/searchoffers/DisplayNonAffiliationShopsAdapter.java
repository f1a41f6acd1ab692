/*
 * Turns parallel lists of place data into list rows. The super constructor receives nameList, so
 * the row count comes from that list, and getView reads the same position from every other list.
 * Each other list must therefore be at least as long as nameList. A row is inflated only when no
 * recycled view is supplied, its texts are filled, and the icon is passed to the shared
 * ImageLoader as an image prefix and suffix.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

import java.io.InputStream;
import java.util.ArrayList;

public class DisplayNonAffiliationShopsAdapter extends ArrayAdapter{
	private ArrayList<String> categoryList;
	private ArrayList<String> nameList;
	Activity activity;
	/**
	 * offersList and paidOffersList supply the basic and premium cash-back texts by position;
	 * countryList's size appears in a log line.
	 */
	ArrayList<String> countryList,offersList,paidOffersList,imageList,imageSuffixList;
	public ImageLoader imageLoader;
	
	public DisplayNonAffiliationShopsAdapter(Activity activity,ArrayList<String> nameList,ArrayList<String> categoryList,ArrayList<String> countryList,ArrayList<String> imageList,ArrayList<String> imageSuffixList,ArrayList<String> offersList,ArrayList<String> paidOffersList) {
		super(activity, R.layout.display_searched_offers,nameList);
		this.activity=activity;
		this.nameList=nameList;
		this.categoryList=categoryList;
		this.countryList=countryList;
		this.imageList=imageList;
		this.imageSuffixList=imageSuffixList;
		this.offersList=offersList;
		this.paidOffersList=paidOffersList;
		// One loader is created per adapter and shared by every row it draws.
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent){
		View rowView=convertView;
		
		// A recycled row keeps the children it was inflated with. For that reason every field
		// below is set again on each call, so a row never shows data from its previous position.
		if(rowView==null){
			LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.display_searched_offers, null);
		}
		
		TextView nameView=(TextView)rowView.findViewById(R.id.searched_name);
		TextView categoryView=(TextView)rowView.findViewById(R.id.searched_category);
		ImageView iconImageView=(ImageView)rowView.findViewById(R.id.searched_image);
		TextView premiumCashBackTextView=(TextView)rowView.findViewById(R.id.premiumCashBack);
		TextView freeCashBackTextView=(TextView)rowView.findViewById(R.id.basicCashBack);
		// The basic cash-back text is still filled but kept invisible, so each row shows only the
		// premium text.
		freeCashBackTextView.setVisibility(View.INVISIBLE);
		nameView.setText(nameList.get(position));
		categoryView.setText(categoryList.get(position));
		freeCashBackTextView.setText("PerkClub Cash back:"+offersList.get(position));
		premiumCashBackTextView.setText("PerkClub Cash back:"+paidOffersList.get(position));
	
		// position also indexes imageList and imageSuffixList; if either list is shorter than
		// nameList, this throws IndexOutOfBoundsException.
		imageLoader.DisplayImage(imageList.get(position),imageSuffixList.get(position), iconImageView);
		System.out.println("adapters"+countryList.size());
			return rowView;
		
	}
	
	/**
	 * Runnable that downloads from prefix + "80" + suffix and, when decoding yields a bitmap, sets
	 * it on the view through the adapter's activity on the UI thread. Any exception during the
	 * download is caught without a message, leaving mIcon null.
	 */
	private class FetchImage implements Runnable {
		 String imageUrl=null;
		 ImageView image_banner=null;
		 Bitmap mIcon=null;
		 String imageSuffixUrl=null;
		 public FetchImage(String imageUrl,String imageSuffixUrl,ImageView image_banner) {
			 this.imageUrl=imageUrl;
			 this.imageSuffixUrl=imageSuffixUrl;
			 this.image_banner=image_banner;
		 }
		@Override
		public void run() {
			try {
				String image_Url=imageUrl+"80"+imageSuffixUrl;
			
					InputStream in = new java.net.URL(image_Url).openStream();
					mIcon = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
			}
			if(mIcon!=null){
				activity.runOnUiThread(new Runnable() {
			         public void run() {
			        	 image_banner.setImageBitmap(mIcon);
			        	 image_banner.setVisibility(View.VISIBLE);
			         }
			     });
			}
		}
	}
	

		
}
