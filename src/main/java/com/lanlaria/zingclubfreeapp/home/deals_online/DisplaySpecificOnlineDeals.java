/*
 * Shows one deal passed in through intent extras and drives its purchase. onCreate fills the text
 * views, reads the Wi-Fi IP, starts a background FetchImage download for the icon and wires the
 * buy button. A click that passes verifyAmount leads otpGenerator to register OTPROCESSRECEIVER,
 * start DealsOnlineOTPGenerator and show a cancellable progress dialog. The receiver then either
 * opens SubmitDealsOnlineOTP with the transaction id and user details or shows the server message
 * in rechargeDialog. The receiver is unregistered when a reply arrives, when the dialog is
 * cancelled, when a new request starts and in onDestroy.
 */
package com.lanlaria.zingclubfreeapp.home.deals_online;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class DisplaySpecificOnlineDeals extends Activity{
	private ImageView icon_url;
	private TextView name,dealName,dealsCost,aboutDeal;
	private ScrollView dealScroll;
	private String image_url,offerName,onlineOffer,dealId,mobileNumber,amount;
	private Button buyDeals;
	private Context context;
	private ProgressDialog otpProcessDialog;
	private String mType,ipAddress,balance;
	/**
	 * Handed to DealsOnlineOTPGenerator as the OTP_PROCESS_ACTION extra; OTPROCESSRECEIVER is
	 * registered only for this action with the default category.
	 */
	private final String OTP_PROCESS_ACTION="com.lanlaria.zingclubfreeapp.home.deals_online.DisplaySpecificOnlineDeals.OTPROCESSRECEIVER";
	private OTPROCESSRECEIVER otpProcessReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_specific_online);
		context=this;
		name=(TextView)findViewById(R.id.displayName);
		dealName=(TextView)findViewById(R.id.dealText);
		dealsCost=(TextView)findViewById(R.id.dealsCost);
		buyDeals=(Button)findViewById(R.id.buyDeals);
		
		icon_url=(ImageView)findViewById(R.id.icon);
		// A missing extra comes back as null rather than throwing, so a null amount still reaches
		// the views and then fails verifyAmount.
		try{
			 image_url=getIntent().getStringExtra("imageUrl");
			 offerName=getIntent().getStringExtra("placeName");
			 dealId=getIntent().getStringExtra("dealsId");
			 mobileNumber=getIntent().getStringExtra("number");
			 amount=getIntent().getStringExtra("amount");
			 onlineOffer=getIntent().getStringExtra("offer");
			 balance=getIntent().getStringExtra("walletBalance");
			 System.out.println("wallet ba;lance :"+balance);
			 mType = getIntent().getStringExtra("memberType");
		}
		catch(Exception e){
			
		}
		dealName.setText(offerName);
		name.setText(onlineOffer);
		dealsCost.setText("Buy deal @ Rs."+amount);
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		// The IP is read once here and later forwarded to SubmitDealsOnlineOTP.
		ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
		
		buyDeals.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if(verifyAmount(amount))
				otpGenerator();
			
			}
		});
		
// The icon is downloaded on a plain thread so the network call stays off the main thread;
// FetchImage posts the bitmap back to the views itself.
fetchImage = new FetchImage(image_url,icon_url);
		
		Thread newFetchImageThread = new Thread(fetchImage);

		newFetchImageThread.start();
	}
	/**
	 * Compares the deal cost with the whole-rupee part of the wallet balance, and a parse failure
	 * leaves either value at 0. Example: cost "150" and balance "120.75" give 150 > 120, so the
	 * purchase is refused. A cost of "0", "abc" or null is always refused, and a null balance
	 * refuses any positive cost. Both refusals show the same low-balance toast.
	 */
	private boolean verifyAmount(String cost) {
		int walletCost=0,walletTotal=0;
		boolean flag=true;
		try{
			walletCost=Integer.parseInt(cost);
		}catch(Exception e){
			
		}
		try{
			// whole-rupee part of the wallet balance
			String[] walletStrings=balance.split("\\.");
			walletTotal=Integer.parseInt(walletStrings[0]);
		}catch(Exception e){}
		if(walletCost>0)
		{
			if(walletCost>walletTotal){
				flag=false;
				Toast.makeText(context, "Your wallet balance is low", Toast.LENGTH_SHORT).show();
			}
		}else{
			flag=false;
			Toast.makeText(context, "Your wallet balance is low", Toast.LENGTH_SHORT).show();
			}
		return flag;
	}
	private void otpGenerator() {
		// Drops any receiver left from an earlier click, so only one is registered per request.
		// The try/catch in unRegisterGIApIReceiver absorbs the case where none exists.
		unRegisterGIApIReceiver();
		IntentFilter otpProcessFilter=new IntentFilter(OTP_PROCESS_ACTION);
		otpProcessFilter.addCategory(Intent.CATEGORY_DEFAULT);
		otpProcessReceiver=new OTPROCESSRECEIVER();
		registerReceiver(otpProcessReceiver,otpProcessFilter);
		Intent fetchIntent=new Intent(context, DealsOnlineOTPGenerator.class);
		fetchIntent.putExtra("OTP_PROCESS_ACTION", OTP_PROCESS_ACTION);
		fetchIntent.putExtra("userNum",mobileNumber);
		fetchIntent.putExtra("amt", amount);
		fetchIntent.putExtra("dId", dealId);
		fetchIntent.putExtra("offName", offerName);
		startService(fetchIntent);
		setGIAPIBusyDialog();
		
	}
	private class OTPROCESSRECEIVER extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters first, so further broadcasts of this action are ignored until the next
			// click registers a new receiver.
			unRegisterGIApIReceiver();
			if(otpProcessDialog!=null)
					if(otpProcessDialog.isShowing()){
						otpProcessDialog.dismiss();
						
					}
			String response=intent.getStringExtra("response");
			// An absent flag defaults to true, so a reply without it takes the success path with a
			// null txnId.
			if(intent.getBooleanExtra("flag", true)){
				String dealOnlineTxId=intent.getStringExtra("txnId");
				
				Intent i=new Intent(context, SubmitDealsOnlineOTP.class);
				
					i.putExtra("dealstxnId", dealOnlineTxId);
					i.putExtra("userNumber", mobileNumber);
					i.putExtra("amount", amount);
					i.putExtra("ipAddress", ipAddress);
					i.putExtra("mType", mType);
					i.putExtra("walletBalance", balance);
					startActivity(i);
			}
			else{rechargeDialog(response);}
			
		}

	}
	private void setGIAPIBusyDialog() {
		otpProcessDialog=new ProgressDialog(context);
		otpProcessDialog.setMessage("Fetching deal code, please wait...");
		otpProcessDialog.show();
	
		otpProcessDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				unRegisterGIApIReceiver();
				// This stop action is named after DealsOnlineOTPGenerator, the service started in
				// otpGenerator, and follows the same pattern as DealsOnlineOTPSubmit.STOP_ACTION.
				Intent stopActionIntent=new Intent("com.lanlaria.zingclubfreeapp.home.deals_online.DealsOnlineOTPGenerator.StopServiceListener");
				stopActionIntent.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(stopActionIntent);
				
			}
		});
		
	}
	private void rechargeDialog(String msgDialog) {
		final Dialog customDialog=new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView=(TextView)customDialog.findViewById(R.id.dialogTextView);
		Button okButton=(Button)customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(msgDialog);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
		
	}
	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver is null or already
	 * removed. Ignoring it lets every exit path call this method.
	 */
	private void unRegisterGIApIReceiver() {
		try{
			unregisterReceiver(otpProcessReceiver);
		}catch(Exception e){}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy() {
		unRegisterGIApIReceiver();
		super.onDestroy();
	}
	
	FetchImage fetchImage;
	ArrayList<String> nameList = new ArrayList<String>();
	
	/**
	 * Decodes the icon on its own thread and posts it through runOnUiThread only when decoding
	 * yields a bitmap, because views may only be touched on the main thread.
	 */
	private class FetchImage implements Runnable {

		String imageUrl = null;
		ImageView image_banner = null;

		Bitmap mIcon = null;

		String imageSuffixUrl = null;
		
		
		public FetchImage(String imageUrl, ImageView image_banner){
			this.imageUrl = imageUrl;
			this.image_banner = image_banner;
		}

		@Override
		public void run() {

			String image_Url;

			image_Url = this.imageUrl;

			InputStream in = null;
			try {
				in = new URL(image_Url).openStream();
				mIcon = BitmapFactory.decodeStream(in);
				in.close();


			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			} finally {
				try { if (in != null) in.close(); } catch (Exception e) { }
			}

			if (mIcon != null) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						image_banner.setImageBitmap(mIcon);
						image_banner.setVisibility(View.VISIBLE);


					}
				});
			}

		}



	}

}
