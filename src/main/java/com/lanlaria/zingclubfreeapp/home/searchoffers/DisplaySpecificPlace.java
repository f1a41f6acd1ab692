/*
 * Shows one merchant place from Intent extras, with its details, a map marker and actions to call,
 * pay, report or block. onCreate reads the extras, centres the map on the place, fills the texts,
 * wires the click listeners and starts FetchImage on a background thread for the icon. The block
 * button shows a thank-you dialog at once and sends the user number and merchant id in the
 * blockList AsyncTask. Its onPostExecute passes the reply to processResponse, which may show a
 * toast. Pay opens EnterMerchantAmountAndPay with the member and merchant values, and Report opens
 * an email chooser.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DisplaySpecificPlace extends Activity {
	private TextView name;
	private TextView address,contactNumber,category,freeMemberCashBackOffer,paidMemberCashBackOffer;
	FetchImage fetchImage;
	/**
	 * Read from the extras in onCreate and used later by the pay, block and report actions, which
	 * can only fire after onCreate has set them.
	 */
	private String mobileNumber,walletBalance,merchantId;
	private Context context;
	private Button pay,reportIssue,blockList;
	private ImageView icon_url;
	/**
	 * Filled by getDoubleExtra, which yields 0.0 when the extra is missing.
	 */
	private Double currentlattitude;
	private Double currentlongitude;
	
	// Google Map
	GoogleMap googleMap;
	/**
	 * These empty lists are replaced in onCreate by the Intent's lists; getStringArrayListExtra
	 * returns null for an absent key.
	 */
	ArrayList<String> lattiList=new ArrayList<String>();
	ArrayList<String> longiiList=new ArrayList<String>();
	ArrayList<String> nameList=new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_seperate_place);
		context=this;
		name=(TextView) findViewById(R.id.displayName);
		contactNumber=(TextView) findViewById(R.id.displayPhoneNumber);
		category= (TextView)findViewById(R.id.displayCategory);
		address=(TextView) findViewById(R.id.displayAddress);
		freeMemberCashBackOffer=(TextView) findViewById(R.id.basicCashBack);
		paidMemberCashBackOffer=(TextView) findViewById(R.id.premiumCashBack);
		pay=(Button)findViewById(R.id.pay);
		reportIssue=(Button)findViewById(R.id.reportIssue);
		icon_url=(ImageView)findViewById(R.id.icon);
		blockList=(Button)findViewById(R.id.blockList);

		// Declared final because the anonymous click listeners capture it.
		final String locationName=getIntent().getStringExtra("locName");
		System.out.println("display specific place name"+locationName);
		final String phoneNumber=getIntent().getStringExtra("phoneNumber");
		String catgeoryName=getIntent().getStringExtra("category");
		String contactAddress=getIntent().getStringExtra("address");
		String imageUrl=getIntent().getStringExtra("imageUrl");
		String imageSuffixUrl=getIntent().getStringExtra("imageSuffixUrl");
		String freeMembercashBackOffers=getIntent().getStringExtra("freeMemberCashBack");
		String paidMembercashBackOffers=getIntent().getStringExtra("paidMemberCashBack");
		String payByCard=getIntent().getStringExtra("payByCard");
		String payByWallet=getIntent().getStringExtra("payByWallet");
		merchantId=getIntent().getStringExtra("merchantId");
		String terminalId=getIntent().getStringExtra("terminalId");
		mobileNumber=getIntent().getStringExtra("number");
		walletBalance=getIntent().getStringExtra("walletBalance");	
		String	latti=getIntent().getStringExtra("latti");
		String	longii=getIntent().getStringExtra("longii");
		lattiList=getIntent().getStringArrayListExtra("totalLattitudeList");
		longiiList=getIntent().getStringArrayListExtra("totalLongitudeList");
		nameList=getIntent().getStringArrayListExtra("placeName");
		currentlattitude=getIntent().getDoubleExtra("currentlatti",   0.00);
		currentlongitude=getIntent().getDoubleExtra("currentlongii",   0.00);
	
		// Double.parseDouble throws NullPointerException for a missing extra and
		// NumberFormatException for text that is not a number. The empty catch lets the screen
		// open without a marker in either case.
		try {
			
			initializeMap(Double.parseDouble(latti),Double.parseDouble(longii),locationName);
		} catch (Exception e1) {
		}

		name.setText(locationName);
		contactNumber.setText(phoneNumber);
		category.setText(catgeoryName);
		address.setText(contactAddress);
		freeMemberCashBackOffer.setText(getString(R.string.basicCashBack)+freeMembercashBackOffers);
		paidMemberCashBackOffer.setText(getString(R.string.premiumCashBack)+paidMembercashBackOffers);

		// Tapping the number dials it directly with ACTION_CALL, which requires the CALL_PHONE
		// permission; a missing number becomes "tel:null".
		contactNumber.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"+phoneNumber));
				startActivity(callIntent);


			}
		});

		pay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				paymentOption(mobileNumber,walletBalance,merchantId,locationName);
			}
		});

		reportIssue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				reportIssueDialogBox();
			}
		});

		// The thank-you dialog is shown before the request starts, so the user sees it whether or
		// not the server accepts the block.
		blockList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				blockDialog(mobileNumber,merchantId);

				String userNumber=mobileNumber;

				String merchant_id=merchantId;


				// The order matters: doInBackground reads index 0 as the user number and index 1
				// as the merchant id.
				String[] contents = new String[] { userNumber, merchant_id};
				new blockList().execute(contents);
			}
		});

		fetchImage=new FetchImage(imageUrl,imageSuffixUrl,icon_url);
		Thread newFetchImageThread=new Thread(fetchImage);
		newFetchImageThread.start();



	}

	/**
	 * Untitled dialog in the custom_dialog layout whose OK button only dismisses it.
	 */
	private void blockDialog(String userNumber, String merchantId) {
		final Dialog customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView=(TextView)customDialog.findViewById(R.id.dialogTextView);
		Button okButton=(Button)customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		String message="Dear PerkClub member, thank you for your valuable feedback. Our team will take appropriate action with this Merchant.";
		dialogTextView.setText(message);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();

	}

	/**
	 * Shows a toast only when the reply parses as JSON with a "result" object whose "status"
	 * string equals "true". For example, {"result":{"status":"true"}} shows "Sent Successfully",
	 * while {"result":{"status":"false"}}, a reply without "result" or unparsable text shows
	 * nothing. Parse errors are printed and swallowed.
	 */
	private void processResponse(String response,String mobNumber,String merchantId) {

		if(response!=null){ 
			try {
				JSONObject jObject = new JSONObject(response);

				if (jObject.has("result")) {

					JSONObject job = jObject.getJSONObject("result");

					if (job.has("status") && job.getString("status").equals("true")) {
						Toast.makeText(context, "Sent Successfully", 1000).show();

					}

				}
			}catch (Exception e) {
				
				e.printStackTrace();
			} 
		} 


	}

	/**
	 * Posts the block request off the UI thread. It keeps its parameters in fields so
	 * onPostExecute, which runs on the UI thread, can pass them to processResponse.
	 */
	private class blockList extends AsyncTask<String, Void, String> {
		String userNumber,merchantId;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			userNumber=params[0];
			merchantId=params[1];
			String blockUrl="https://perkclub.example/mobile_app/merchant_black_list.php";
			// This default is returned if reading the body throws, because the catch below leaves
			// result unchanged. A failed connection returns null instead.
			String result="Unable to get the response from server";

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(blockUrl);


				// The request carries two form fields, "mobile" and "merchantId", sent URL-encoded
				// in the POST body.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
				nameValuePairs.add(new BasicNameValuePair("mobile", userNumber));
				nameValuePairs.add(new BasicNameValuePair("merchantId", merchantId));


				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();

			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection " + e.toString());
				// Returning null makes onPostExecute show the failure toast instead of parsing
				// anything.
				return null;
			}

			try {
				// The body is decoded as ISO-8859-1 through a reader with a buffer of 8
				// characters, and each line is appended with "\n".
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
			} catch (Exception e) {
			} finally {
				try {
					if (is != null) is.close();
				} catch (Exception e) {
				}
			}

			// trim drops the newline appended after the last line, along with any other
			// surrounding whitespace.
			return result.trim();
		}


		@Override
		protected void onPostExecute(String result) {

			// null comes only from a connection failure in doInBackground; any other outcome,
			// including the default message, goes to processResponse.
			if (result == null) {
				Toast.makeText(context, "Unable to get the response from server", Toast.LENGTH_SHORT).show();
				return;
			}
			processResponse(result,userNumber,merchantId);
		}

	}



	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Looks the map up once from the fragment with id map; when googleMap is already set, the call
	 * does nothing. If getMap returns null, a toast is shown and no marker is placed.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initializeMap(double lattitude, double longitude, String placeName) throws Exception {

		if (googleMap == null) {


			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}else{
				// The coordinates are turned into strings and parsed again in setMapToLocation;
				// parsing String.valueOf of a double gives back the same double.
				setMapToLocation(String.valueOf(lattitude),String.valueOf(longitude),placeName);
			}


		}

	}

	/**
	 * Adds a red marker titled with the place name, then moves the camera to the same point.
	 */
	private void setMapToLocation(String latitude, String longitude, String name) {
		MarkerOptions marker = new MarkerOptions().position(new LatLng(
				Double.parseDouble(latitude),
				Double.parseDouble(longitude))).title(name);
		marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		// adding marker
		googleMap.addMarker(marker);
		showLocation(Double.parseDouble(latitude),Double.parseDouble(longitude));
	}

	private void showLocation(double latitude,double longitude){
		// Animates rather than jumps to the point, at zoom level 12.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(latitude, longitude)).zoom(12).build();

        googleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
	}

	/**
	 * Titled dialog in the same custom_dialog layout; its button opens the mail chooser first and
	 * then dismisses the dialog.
	 */
	private void reportIssueDialogBox() {
		final Dialog customDialog = new Dialog(this);
		customDialog.setTitle("Report Issue");
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView=(TextView)customDialog.findViewById(R.id.dialogTextView);
		Button okButton=(Button)customDialog.findViewById(R.id.ok);
		okButton.setText("Report");
		String message=getString(R.string.report_issue_text);
		dialogTextView.setText(message);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportViaMail();
				customDialog.dismiss();


			}
		});
		customDialog.show();

	}

	private void ReportViaMail() {
		Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/plain");

		// ACTION_SEND with text/plain and a fixed recipient; the subject carries the member's
		// number so the reply can identify the sender.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@perkclub.example"});

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FeedBack from "+mobileNumber);

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

		// The chooser lets the user pick which installed app sends the message.
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));

	}


	/**
	 * Builds the Intent with context, which onCreate sets to this activity, so this must run after
	 * onCreate.
	 */
	public void paymentOption(String usernumber,String balance,String mid,String merchantName){
		Intent startPay=new Intent(context,EnterMerchantAmountAndPay.class);
		startPay.putExtra("userNumber", usernumber);

		startPay.putExtra("merchantName",merchantName);
		startPay.putExtra("balance", balance);
		startPay.putExtra("merchantId", mid);
		startActivity(startPay);
	
	}

	//--------------------------class for fetching image-------------------------------------------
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
			// Same address rule as in the other fetchers: prefix, then "80", then suffix. The
			// inner finally closes the stream even if decoding throws, and the outer catch logs
			// any failure and leaves mIcon null, so the view is not changed.
			String image_Url=imageUrl+"80"+imageSuffixUrl;
			try {
				InputStream in = new java.net.URL(image_Url).openStream();
				try {
					mIcon = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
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
