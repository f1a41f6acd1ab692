/*
 * Shows one place's details, taken from string extras on the launching Intent, and loads its icon
 * from the network. onCreate binds the layout's views and copies each extra into them. It then
 * starts a background thread running FetchImage, which downloads and decodes the bitmap and posts
 * it back with runOnUiThread, so the ImageView is only touched on the UI thread.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

import java.io.InputStream;

public class DisplayNonAffiliationPlace extends Activity{
	private String merchantId,mobileNumber,walletBalance;
	private TextView name,address,contactNumber,category,cashBack;
	FetchImage fetchImage;
	private Context context;
private ImageView icon_url;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.display_non_affiliation_place);
	context=this;
	name=(TextView) findViewById(R.id.displayName);
	contactNumber=(TextView) findViewById(R.id.displayPhoneNumber);
	category= (TextView)findViewById(R.id.displayCategory);
	address=(TextView) findViewById(R.id.displayAddress);
	cashBack=(TextView) findViewById(R.id.cashBack);
	icon_url=(ImageView)findViewById(R.id.icon);
	
	// getStringExtra returns null for a key the launcher did not set. setText then shows an empty
	// view, but the cash-back label concatenates the value, so it would show the text "null" after
	// its prefix.
	final String placeName=getIntent().getStringExtra("placeName");
	final String phoneNumber=getIntent().getStringExtra("phoneNumber");
	final String catgeoryName=getIntent().getStringExtra("category");
	String contactAddress=getIntent().getStringExtra("address");
	String imageUrl=getIntent().getStringExtra("imageUrl");
	String imageSuffixUrl=getIntent().getStringExtra("imageSuffixUrl");
	String cashBackOffers=getIntent().getStringExtra("cashBack");
	String payByCard=getIntent().getStringExtra("payByCard");
	String payByWallet=getIntent().getStringExtra("payByWallet");
	merchantId=getIntent().getStringExtra("merchantId");
	String terminalId=getIntent().getStringExtra("terminalId");
	mobileNumber=getIntent().getStringExtra("number");
	walletBalance=getIntent().getStringExtra("walletBalance");	
	
	System.out.println("fetching from list view"+placeName+":"+phoneNumber+":"+catgeoryName+":"+cashBackOffers+":"+payByCard+":"+payByWallet+":"+merchantId);
	
	name.setText(placeName);
	contactNumber.setText(phoneNumber);
	category.setText(catgeoryName);
	address.setText(contactAddress);
	cashBack.setText("PerkClub Cash Back:"+cashBackOffers);
	
	// The download runs on its own thread because Android rejects network access on the main
	// thread.
	fetchImage=new FetchImage(imageUrl,imageSuffixUrl,icon_url);
	Thread newFetchImageThread=new Thread(fetchImage);
	newFetchImageThread.start();
}
/**
 * Runnable that builds the image address from a prefix and suffix, fetches and decodes it off the
 * UI thread, and hands any resulting bitmap to the view on the UI thread.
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
		// The address is the prefix, the literal "80", then the suffix; for example, "a/" and
		// ".png" give "a/80.png". A null part is inserted as the text "null".
		String image_Url=imageUrl+"80"+imageSuffixUrl;
			InputStream in = null;
			try {
					in = new java.net.URL(image_Url).openStream();
					// decodeStream returns null when the bytes are not a decodable image, so mIcon
					// stays null and the view is left as it was.
					mIcon = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
					Log.e("Error", e.getMessage());
	               e.printStackTrace();
			} finally {
					// in is still null if building the URL or openStream threw, so the close is
					// guarded.
					if (in != null) {
						try {
							in.close();
						} catch (java.io.IOException e) {
							e.printStackTrace();
						}
					}
			}
		// Only a successful decode reaches the UI, and the view is made visible at that point, so
		// an icon hidden in the layout appears only once it has an image.
		if(mIcon!=null){
			runOnUiThread(new Runnable() {
		         public void run() {
		        	 image_banner.setImageBitmap(mIcon);
		        	 image_banner.setVisibility(View.VISIBLE);
		         }
		     });
		}
	}
}

	

}
