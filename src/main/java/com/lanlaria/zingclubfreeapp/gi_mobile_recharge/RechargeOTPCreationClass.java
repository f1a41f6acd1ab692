/*
 * Runs the OTP step of a mobile recharge: the user types or auto-receives a one-time code, which
 * is submitted through the RechargeOTPSubmit service along with the recharge details passed in by
 * the calling screen. Each background request follows the same pattern: register a receiver on a
 * private action string, start a service with that action as an extra, and react when the service
 * broadcasts back. A submit result with status code "2" starts a countdown dialog that, on
 * reaching zero, asks ReTryMobileRechargeService to requery the transaction. An incoming SMS
 * receiver fills the OTP field, and the final dialogs return to UserPage. They pass a balance that
 * is reduced by the amount unless isRechargeFailed was set.
 */
package com.lanlaria.zingclubfreeapp.gi_mobile_recharge;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.UserPage;
import com.lanlaria.zingclubfreeapp.models.InternetClass;
import com.lanlaria.zingclubfreeapp.service.StoreSignUpInZing;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RechargeOTPCreationClass extends Activity {
	private TextView phoneNumberText;
	private EditText otpEditText;
	/**
	 * Each action string is used twice: as the IntentFilter action of a receiver registered here,
	 * and as an extra handed to the matching service so it knows which action to broadcast its
	 * reply on.
	 */
	final String FETCH_INTENT_ACTION = "com.lanlaria.zingclubfreeapp.RechargeOTPCreationClass.FetchMemberTypeReceiver";
	private FetchMemberTypeReceiver fetchMemberTypeReceiver;
	private Button resendButton;
	private Button submitButton;
	final String OTP_SUBMIT_ACTION = "com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPCreationClass.OTPSubmitReceiver";
	final String RECHARGE_ACTION = "com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPCreationClass.MobileRechargeReceiver";
	private MobileRechargeReceiver mobileRechargeReceiver;
	Context context;
	/**
	 * Read from the launching intent; when true, onPause forces the internet connection down
	 * unless isLogging has been set.
	 */
	private boolean connectInternet;
	private ReadOTPReceiver readOTPReceiver;
	private String userName;
	private String memberType;
	private OTPSubmitReceiver otpSubmitReceiver;
	private ProgressDialog rechargeDialog;
	private String walletBalance;
	private String txnId;
	private String amount;
	private String mobileOperator;
	private String mobileIpAddress;
	private String rechargeMobileNumber;
	private String isPostpaid;
	private String serviceType;
	/**
	 * Set only by FetchMemberTypeReceiver just before it opens UserPage, so the pause caused by
	 * that hand-off does not trigger the forced disconnect in onPause.
	 */
	private boolean isLogging;
	private String otp;
	/**
	 * Chooses the balance sent back to UserPage: true keeps walletBalance unchanged, false sends
	 * walletBalance minus amount from updatedBalance.
	 */
	private boolean isRechargeFailed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otp_verification);
		isLogging=false;
		context=this;
		// The instruction dialog is shown immediately, over the OTP layout set on the line above.
		displayOTPAlert();
		connectInternet=getIntent().getBooleanExtra("connect_internet", false);
		if(connectInternet){
			Toast.makeText(context,"Please don't close screen , OTP will be generated automatically",Toast.LENGTH_LONG).show();
		}
		phoneNumberText=(TextView) findViewById(R.id.phonenumber);
		otpEditText=(EditText) findViewById(R.id.otp);
		resendButton=(Button) findViewById(R.id.resend);
		submitButton=(Button) findViewById(R.id.submit);
		// Every recharge detail comes only from these extras; any missing extra stays null and is
		// forwarded as null to the services.
		Intent intent=getIntent();
		userName=intent.getStringExtra("userNumber");
		memberType=intent.getStringExtra("mType");
		walletBalance=intent.getStringExtra("walletBalance");
		txnId=intent.getStringExtra("txnId");
		amount=intent.getStringExtra("amount");
		mobileOperator=intent.getStringExtra("operator");
		mobileIpAddress=intent.getStringExtra("ipAddress");
		rechargeMobileNumber=intent.getStringExtra("rechargeMobileNumber");
		isPostpaid=intent.getStringExtra("is_postpaid");
		serviceType=intent.getStringExtra("service_type");
		// Without a userNumber extra the phone number label keeps its layout default.
		if(userName!=null){
			phoneNumberText.setText(userName);
		}
		// Registered at creation so an OTP SMS that arrives before the user taps Submit can still
		// fill the field.
		registerReceiverToReadOTP();
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The typed text is forwarded as is, with no check for an empty or non-numeric
				// code.
				String enterdOtp=otpEditText.getText().toString();
				otpReceiver(userName,enterdOtp,txnId,amount,mobileOperator,mobileIpAddress,rechargeMobileNumber);
			}
		});
		resendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				System.out.println("resend Button click"+RechargeOTPCreationClass.this.userName);
				// The argument is only logged inside the task; the request body itself reads the
				// userName field directly.
				new VerificationResend().execute(RechargeOTPCreationClass.this.userName);
			}
		});
		
	}

	/**
	 * Starts the OTP submission. The receiver is registered before the service starts, so a fast
	 * reply cannot be broadcast before anything is listening. The busy dialog shown last is
	 * dismissed by OTPSubmitReceiver.
	 */
	private void otpReceiver(String mobileNum,String otp,String txId,String amount,String operator,String ipAddress,String recMobileNumber) {
		IntentFilter intentFilter=new IntentFilter(OTP_SUBMIT_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		otpSubmitReceiver=new OTPSubmitReceiver();
		registerReceiver(otpSubmitReceiver, intentFilter);
		Intent serviceIntent=new Intent(context,RechargeOTPSubmit.class);
		serviceIntent.putExtra("OTP_SUBMIT_ACTION", OTP_SUBMIT_ACTION);
		serviceIntent.putExtra("amount",amount);
		serviceIntent.putExtra("mobileNumber", mobileNum);
		serviceIntent.putExtra("txId",txId);
		serviceIntent.putExtra("mobileOperator", operator);
		serviceIntent.putExtra("otp", otp);
		serviceIntent.putExtra("ipAddress", ipAddress);
		serviceIntent.putExtra("rechargeMobileNumber",recMobileNumber);
		serviceIntent.putExtra("is_postpaid", isPostpaid);
		serviceIntent.putExtra("service_type", serviceType);
		startService(serviceIntent);
		setGIAPIBusyDialog();
	}
	
	/**
	 * unregisterReceiver throws if the receiver was never registered or is already removed; the
	 * exception is swallowed so this can be called from several paths.
	 */
	private void unRegisterOTPSubmitReceiver() {
		try {
			unregisterReceiver(otpSubmitReceiver);
		} catch (Exception e) {
			
		}		
	}
	private Dialog reQueryAlertCustomDialog;
	private TextView reQueryTimerTextView;
	private Timer reQueryHandler;
	/**
	 * Shows a dialog the user can only leave through its Cancel button and starts the per-second
	 * countdown. Cancel stops the timer without requerying, so the transaction is then left
	 * unresolved on this screen.
	 */
	private void showRequeryAlert(String number,String reqTxId,String rechargeNum,String operator,String amt) {
		// Reset on every call so a second requery alert counts down from the full 90 again.
		requeryTImer=90;
		reQueryAlertCustomDialog=new Dialog(context);
		reQueryAlertCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		reQueryAlertCustomDialog.setContentView(R.layout.custom_dialog);
		reQueryAlertCustomDialog.setCancelable(false);
		reQueryTimerTextView=(TextView) reQueryAlertCustomDialog.findViewById(R.id.dialogTextView);
		Button okButton=(Button) reQueryAlertCustomDialog.findViewById(R.id.ok);
		okButton.setText("Cancel");
		
		reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..."+requeryTImer );
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				reQueryHandler.cancel();
				reQueryHandler.purge();
				reQueryAlertCustomDialog.dismiss();
			}
		});
		reQueryAlertCustomDialog.show();
		setTimer(number,reqTxId,rechargeNum,operator,amt);
	}
	private int requeryTImer=90;
	/**
	 * Ticks once a second starting at once. With the counter at 90, the first tick shows 89, and
	 * the tick at about 89 seconds reaches 0, stops the timer, closes the dialog and calls
	 * reQueryTransaction with the values captured here.
	 */
	private void setTimer(final String userMobNumber,final String reqTId,final String rechargeMobileNum,final String mobileOperator,final String amount) {
		reQueryHandler = new Timer();
		   // The Handler binds to the looper of the calling thread, which is the main thread when
		   // this is reached from a receiver's onReceive. Posting through it lets the Timer's
		   // background thread update the TextView.
		   final Handler handler = new Handler();
		   TimerTask doAsynchronousTask = new TimerTask() {       

				@Override
				public void run() {
					handler.post(new Runnable() {       
						@Override
						public void run() {       
							try {
								// Decrements by exactly one; the assignment stores the same value
								// the pre-decrement already produced.
								requeryTImer=--requeryTImer;
								reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..."+requeryTImer+" seconds");
								// Checked for equality with zero, so the requery fires once per
								// countdown; the timer is cancelled in the same step, so no
								// further tick can pass zero.
								if(requeryTImer==0){
									reQueryHandler.cancel();
									reQueryHandler.purge();
									reQueryAlertCustomDialog.dismiss();
									reQueryTransaction(userMobNumber,reqTId,rechargeMobileNum,mobileOperator,amount);
								}
							} catch (Exception e) {
				
							}    
						} 
					   });
				}
				
		   };
		reQueryHandler.schedule(doAsynchronousTask, 0,1000); 
	}
	
	private final String REQUERY_MOBILE_RECHARGE_ACTION="com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPCreationClass.RequeryBroadCastReceiver";
	private RequeryBroadCastReceiver requeryBroadCastReceiver;
	private ProgressDialog requeryTransactionBusyDialog;
	/**
	 * Shows the busy dialog first, then registers RequeryBroadCastReceiver before starting
	 * ReTryMobileRechargeService so the reply has a listener. The extra names here ("rqId", "no",
	 * "amt", "mobOperator") differ from those used for the first submit.
	 */
	private void reQueryTransaction(String userNumb, String requeryTxId, String rechargeNumber, String mobOperator, String amount) {
		setReQueryTransactionBusyDialog();
		IntentFilter intentFilter=new IntentFilter(REQUERY_MOBILE_RECHARGE_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		requeryBroadCastReceiver=new RequeryBroadCastReceiver();
		registerReceiver(requeryBroadCastReceiver, intentFilter);
		Intent serviceIntent=new Intent(context,ReTryMobileRechargeService.class);
		serviceIntent.putExtra("userMobileNumber",userNumb);
		serviceIntent.putExtra("rqId", requeryTxId);
		serviceIntent.putExtra("no", rechargeNumber);
		serviceIntent.putExtra("amt", amount);
		serviceIntent.putExtra("mobOperator",mobOperator);
		serviceIntent.putExtra("REQUERY_MOBILE_RECHARGE_ACTION", REQUERY_MOBILE_RECHARGE_ACTION);
		serviceIntent.putExtra("is_postpaid", isPostpaid);
		serviceIntent.putExtra("service_type", serviceType);
		startService(serviceIntent);
	}

	private void setReQueryTransactionBusyDialog() {
		requeryTransactionBusyDialog=new ProgressDialog(context);
		requeryTransactionBusyDialog.setMessage("Requerying the transaction...");
		requeryTransactionBusyDialog.setCanceledOnTouchOutside(false);
		// Back-key cancellation only broadcasts a stop request to the service; the requery
		// receiver stays registered until a reply arrives or onDestroy runs.
		requeryTransactionBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				Intent intent=new Intent("com.lanlaria.zingclubfreeapp.gi_mobile_recharge.ReTryMobileRechargeService.StopServiceListener");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(intent);
			}
		});
		requeryTransactionBusyDialog.show();
	}

	/**
	 * Final result dialog for the requery path. Its OK button always clears the task and restarts
	 * UserPage, so Back cannot return to this screen.
	 */
	private void displayAlert(String msg) {
		Dialog customDialog=new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView=(TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton=(Button) customDialog.findViewById(R.id.ok);
		okButton.setText("OK");
		dialogTextView.setText(msg);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
				Intent finalIntent=new Intent(context,UserPage.class);
				finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finalIntent.putExtra("userName",userName);
				finalIntent.putExtra("memberType", memberType);
				// Example: walletBalance "150" and amount "49" send "101.0" after success, but
				// "150" when isRechargeFailed is true.
				finalIntent.putExtra("balance", isRechargeFailed?walletBalance:updatedBalance(amount,walletBalance));
				startActivity(finalIntent);
				finish();
			}
		});
		customDialog.show();
	}
	/**
	 * Safe to call repeatedly; a second unregister throws and is ignored.
	 */
	private void unRegisterRequeryBroadCastReceiver() {
		try {
			unregisterReceiver(requeryBroadCastReceiver);
		} catch (Exception e) {
		
		}
	}

	/**
	 * Like displayAlert, but navigation to UserPage happens only when isCloseActivity is true;
	 * with false the OK button just closes the dialog.
	 */
	private void rechargeDialogBox(String dialogMsg,final boolean isCloseActivity) {
		Dialog customDialog=new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView=(TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton=(Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(dialogMsg);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
				if(isCloseActivity){
					Intent finalIntent=new Intent(context,UserPage.class);
					finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					finalIntent.putExtra("userName",userName);
					finalIntent.putExtra("memberType", memberType);
					finalIntent.putExtra("balance", isRechargeFailed?walletBalance:updatedBalance(amount,walletBalance));
					startActivity(finalIntent);
					finish();
				}
			}
		});
		customDialog.show();
	}

	/**
	 * Busy dialog for the OTP submission, dismissed by OTPSubmitReceiver or
	 * MobileRechargeReceiver.
	 */
	private void setGIAPIBusyDialog() {
		rechargeDialog=new ProgressDialog(context);
		rechargeDialog.setCanceledOnTouchOutside(false);
		rechargeDialog.setMessage("Verifying amount");
		rechargeDialog.show();
		// Touches outside are ignored, but the Back key still cancels. That path drops the submit
		// receiver and asks RechargeOTPSubmit to stop, so any later reply is not handled here.
		rechargeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				unRegisterOTPSubmitReceiver();
				Intent intent=new Intent("com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPSubmit.StopServiceListener");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * Registers MobileRechargeReceiver and starts RechargeAction with the transaction status,
	 * reference, number and amount, following the same register-then-start order.
	 */
	private void mobileRechargeReceiver(String status, String responseStatus,
			String sysReference, String mob, String amount) {
		IntentFilter intentFilter=new IntentFilter(RECHARGE_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		mobileRechargeReceiver=new MobileRechargeReceiver();
		registerReceiver(mobileRechargeReceiver, intentFilter);
		Intent serviceIntent=new Intent(context,RechargeAction.class);
		serviceIntent.putExtra("RECHARGE_ACTION",RECHARGE_ACTION);
		serviceIntent.putExtra("status", status);
		serviceIntent.putExtra("resStatus", responseStatus);
		serviceIntent.putExtra("sysRef", sysReference);
		serviceIntent.putExtra("mobile", mob);
		serviceIntent.putExtra("amt", amount);
		startService(serviceIntent);
	}
	/**
	 * Replies with flag false, or those missing it but carrying false, are only unregistered and
	 * dismissed, with no message shown.
	 */
	public class MobileRechargeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			unRegisterMobileRechargeReceiver();
			System.out.println("respose in recharge final");
			if((rechargeDialog!=null)&&rechargeDialog.isShowing()){
				rechargeDialog.dismiss();
			}
			String response=intent.getStringExtra("response");
			// A missing "flag" extra defaults to true, so a reply without it is treated as a
			// success.
			boolean temp=intent.getBooleanExtra("flag", true);
			if(temp){
				Toast.makeText(context,"You have recharged Successfully",Toast.LENGTH_SHORT).show();
				Intent finalIntent=new Intent(context,UserPage.class);
				finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finalIntent.putExtra("userName",userName);
				finalIntent.putExtra("memberType", memberType);
				// Always reports the deducted balance, regardless of isRechargeFailed.
				finalIntent.putExtra("balance", updatedBalance(amount,walletBalance));
				startActivity(finalIntent);
				finish();
			}
		}
		
	}

	private void unRegisterMobileRechargeReceiver() {
		try{
			unregisterReceiver(mobileRechargeReceiver);
		}catch(Exception e){
			
		}
	}

	/**
	 * Rebuilds the SMS from its PDUs and dispatches it by sender. Each of two sender/keyword pairs
	 * from string resources selects its own parser, and the parser runs on a new thread.
	 */
	private class ReadOTPReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("inside ReadOTPReceiver");
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
			// A multi-part SMS arrives as several PDUs; all of them are decoded so the joined body
			// holds the whole text.
			Object[] pdus =  (Object[]) bundle.get("pdus");
			SmsMessage[] smsMsg = new SmsMessage[pdus.length];
			for(int i=0;i<smsMsg.length;i++)
			{
			   smsMsg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
			// the sender is taken from the first part; the bodies of all parts are joined
			String sendnum = smsMsg[0].getDisplayOriginatingAddress().toString();
			StringBuilder msgBuilder = new StringBuilder();
			for(SmsMessage part:smsMsg)
			{
			   msgBuilder.append(part.getMessageBody());
			}
			String msgbody = msgBuilder.toString();
			// The sender match is a substring test and the keyword test ignores case on both
			// sides, so a body containing the otp_text resource in any letter case qualifies.
			if(sendnum.contains(getString(R.string.otp_number))){
				if(msgbody.toLowerCase().contains(getString(R.string.otp_text).toLowerCase())){
					System.out.println("otp tesxt");
					ReadOTPTextThread readOTPTextThread=new ReadOTPTextThread(msgbody);
					Thread thread=new Thread(readOTPTextThread);
					thread.start();
				}else{
					System.out.println("not an otp text");
				}
			}else if(sendnum.contains(getString(R.string.otp_number1))){
				if(msgbody.toLowerCase().contains(getString(R.string.otp_text1).toLowerCase())){
					System.out.println("otp tesxt");
					ReadOTPTextThread1 readOTPTextThread=new ReadOTPTextThread1(msgbody);
					Thread thread=new Thread(readOTPTextThread);
					thread.start();
				}else{
					System.out.println("not an otp text");
				}
			}else{
				System.out.println("number:"+sendnum+",string number:"+getString(R.string.otp_number));
			}
			}
		}
		
	}
	
	private void unRegisterReadOTPReceiver() {
		try{
			unregisterReceiver(readOTPReceiver);
		}catch(Exception e){
			
		}
		
	}

	private void registerReceiverToReadOTP() {
		System.out.println("inside registerReceiverOtp");
		readOTPReceiver=new ReadOTPReceiver();
		// Registered at runtime for the system SMS broadcast, so it only listens while this
		// activity has it registered.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(readOTPReceiver, filter);
	}

	@Override
	public void onPause(){
		super.onPause();
		if(connectInternet){
			if(!isLogging){
				new InternetClass().disconnectInternetForce(context);
			}
		}
	}


	/**
	 * True for anything Double.parseDouble accepts, for example "4821", "-3" or "12.5". An empty
	 * string from consecutive spaces throws NumberFormatException and yields false.
	 */
	private boolean isNumeric(String str){  
		  boolean temp=true;
		  try{  
		    double d = Double.parseDouble(str);  
		  }  
		  catch(NumberFormatException nfe){  
			  temp=false;  
		  }  
		  return temp;
	}
	/**
	 * The parser threads cannot touch views, so the text is posted to the UI thread.
	 */
	private void setOTPText(final String otpText) {
		   runOnUiThread(new Runnable() {

		        public void run() {
		        	otpEditText.setText(otpText);
		        }

		    });
	}
	
	/**
	 * Parser for the second sender: scans the whole body from the last word backwards and takes
	 * the first numeric word. For example, "Your recharge code is 7734" fills 7734.
	 */
	private class ReadOTPTextThread1 extends Thread {
		
		private String msg;

		public ReadOTPTextThread1(String msg) {
			this.msg=msg;
		}
		@Override
		public void run() {
			try {
				String otpPart=msg;
				// Splitting on single spaces leaves empty tokens for repeated spaces; isNumeric
				// rejects them and the scan moves on.
				String[] otpParts=otpPart.split(" ");
				for(int i=otpParts.length-1;i>=0;i--){
					String otpNumber=otpParts[i].trim();
					if(isNumeric(otpNumber)){
						setOTPText(otpNumber);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	
	};
	
	/**
	 * Parser for the first sender: only the text before the first period is considered. For
	 * example, "Your OTP is 4821. Valid 10 min" is cut to "Your OTP is 4821", whose last word 4821
	 * is used, while the 10 after the period is ignored.
	 */
	private class ReadOTPTextThread extends Thread {
		
		private String msg;

		public ReadOTPTextThread(String msg) {
			this.msg=msg;
		}
		@Override
		public void run() {
			try {
				// split on an escaped period, since an unescaped one is a regex matching any
				// character.
				String otpPart=msg.split("\\.")[0].trim();
				System.out.println("otp part is:"+otpPart);
				String[] otpParts=otpPart.split(" ");
				for(int i=otpParts.length-1;i>=0;i--){
					String otpNumber=otpParts[i].trim();
					if(isNumeric(otpNumber)){
						setOTPText(otpNumber);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	
	};
	
/**
 * Requests a new OTP. onPreExecute and onPostExecute run on the UI thread around doInBackground;
 * the progress dialog is not cancelable, so it stays until the request finishes.
 */
private class VerificationResend extends AsyncTask<String, Void, String> {
		
		private String mobileNum;
		ProgressDialog signUpDialog;
		@Override
		protected void onPreExecute() {
			signUpDialog=new ProgressDialog(context);
			signUpDialog.setTitle("OTP Resending...");
			signUpDialog.setMessage("Resending...");
			signUpDialog.setCancelable(false);
			signUpDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String result = "";
			String loginUrl="https://api.example/icashcard/get_transaction_resend_otp.php";
			mobileNum=params[0];
			System.out.println("mobile number for resent otp"+mobileNum);
			//http post
			try{
					HttpClient httpclient = new DefaultHttpClient();
			       	HttpPost httppost = new HttpPost(loginUrl);
			    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			    	// The only form field is user_mobileno, taken from the activity's userName.
			    	nameValuePairs.add(new BasicNameValuePair("user_mobileno",userName));
			    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    	HttpResponse response = httpclient.execute(httppost);
			    	HttpEntity entity = response.getEntity();
			    	is = entity.getContent();
		        }catch(Exception e){
		        	Log.e("log_tag", "Error in http connection "+e.toString());
		        }
			
			try{
				// Decoded as ISO-8859-1 and rejoined with newlines. Trimming at the end strips the
				// trailing newline so the text can be parsed as JSON.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
				System.out.println("response line:"+line);
				}
				is.close();
				result=sb.toString();
				System.out.println("result has been generated otp:"+result);
		     }catch(Exception e){
		        Log.e("log_tag", "Error converting result "+e.toString());
		        result="Unable to get the response from server";
		     }finally{
		        try{ if(is!=null) is.close(); }catch(Exception e){}
		     }
			return result.trim();
		}
		@Override
		protected void onPostExecute(String result) {
			if(signUpDialog!=null){
				signUpDialog.dismiss();
			}
			checkResentStatus(result);
		}
		/**
		 * JSON with STATUSCODE "0" shows a toast. Any other code shows the STATUS value. A body
		 * without STATUSCODE, or text that is not JSON such as the fixed error message, is shown
		 * raw in the failure dialog.
		 */
		private void checkResentStatus(String result) {
			System.out.println("response:"+result+"::");
			if(result!=null){
				try {
					  JSONObject jsonObject=new JSONObject(result);
					  if(jsonObject.has("STATUSCODE")){
						  	String code=jsonObject.getString("STATUSCODE");
						  	// The code is compared as a string, so a JSON number 0 also matches
						  	// after getString converts it to "0".
						  	if(code.equals("0")){
							  displayToast("OTP has been sent successfully");
						  	}else{
						  		String reason=jsonObject.getString("STATUS");
						  		failedRegistration(reason);
						  		System.out.println("status code something else");
						  	}
					  }else{
						  failedRegistration(result);
					  }
				} catch (Exception e) {
					failedRegistration(result);
				}
			}else{
				failedRegistration(result);

			}
		}	
	
	}
	/**
	 * Shown on every creation. Outside touches are ignored, so only OK or Back closes it.
	 */
	private void displayOTPAlert() {
		Dialog customDialog=new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		customDialog.setContentView(R.layout.custom_dialog);
		customDialog.setCanceledOnTouchOutside(false);
		TextView dialogTextView=(TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton=(Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(getString(R.string.otp_alert));
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	private void displayToast(String msg) {
		Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
	}

/**
 * Unlike the recharge dialogs, this one only closes on OK and leaves the user on the OTP screen to
 * retry.
 */
private void failedRegistration(String responseError) {
	Dialog customDialog = new Dialog(this);
	customDialog.setTitle("Verification Failed");
	customDialog.setContentView(R.layout.custom_dialog);
	customDialog.setCanceledOnTouchOutside(false);
	TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
	Button okButton = (Button) customDialog.findViewById(R.id.ok);
	okButton.setText("Ok");
	dialogTextView.setText(responseError);
	okButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			customDialog.dismiss();
		}
	});
	customDialog.show();
	}
	@Override
	public void onStop() {
		super.onStop();
		try {
			unregisterReceiver(fetchMemberTypeReceiver);
		} catch (Exception e) {

		}
	}
/**
 * Registers FetchMemberTypeReceiver, then starts StoreSignUpInZing with this screen's number, the
 * given customer id and the action to reply on.
 */
private void fetchMemberTypeReceiver(String customerId){
        IntentFilter intentFilter=new IntentFilter(FETCH_INTENT_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		fetchMemberTypeReceiver=new FetchMemberTypeReceiver();
		registerReceiver(fetchMemberTypeReceiver,intentFilter);
		Intent fetchMemTypeIntent=new Intent(context,StoreSignUpInZing.class);
		fetchMemTypeIntent.putExtra("fetch_intent_action",FETCH_INTENT_ACTION);
		fetchMemTypeIntent.putExtra("mobileNumber",userName);
		fetchMemTypeIntent.putExtra("customerId",customerId);
		startService(fetchMemTypeIntent);
}
/**
 * Stores the returned member type in the login session preferences, then opens UserPage as a
 * first-time entry and finishes.
 */
public class FetchMemberTypeReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String memType=intent.getStringExtra("memType");
		SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(getString(R.string.member_type), memType);
		// commit writes synchronously, so the stored type is in place before UserPage starts.
		// Putting null removes the key instead.
		editor.commit();
		// Set even when memType is null and no navigation follows, which also stops onPause from
		// disconnecting from then on.
		isLogging=true;
		if(memType!=null){
			Intent userPageIntent=new Intent(RechargeOTPCreationClass.this.context, UserPage.class);
			userPageIntent.putExtra("userName", userName);
			userPageIntent.putExtra("isFirstTime", true);
			userPageIntent.putExtra("memberType", memType);
			userPageIntent.putExtra("connect_internet", connectInternet);
			startActivity(userPageIntent);
			finish();
		}
	}}

/**
 * Resolves the OTP submit into three cases. If the flag is true, the response status is shown and
 * the dialog returns to UserPage. Status code "2" starts the requery countdown. Any other code
 * marks the recharge as failed and shows the status text.
 */
public class OTPSubmitReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("Receiver otp submit");
		unRegisterOTPSubmitReceiver();
		if((rechargeDialog!=null)&&rechargeDialog.isShowing()){
			rechargeDialog.dismiss();
		}
		// As with the other receivers, a missing flag defaults to true and routes to the success
		// branch.
		boolean temp=intent.getBooleanExtra("flag", true);
		String code=intent.getStringExtra("statuscode");
		if(temp){
			String respStaus=intent.getStringExtra("responseStatus");
			rechargeDialogBox(respStaus,true);
		}else{
			if(code.equals("2")){   //for query the transaction response from server
					showRequeryAlert(userName, txnId,rechargeMobileNumber,mobileOperator,amount);
			}else{
				String status=intent.getStringExtra("status");
				// Set before the dialog so its OK handler sends back the unchanged walletBalance.
				isRechargeFailed=true;
				rechargeDialogBox(status,true);
			}
		}
	}
	
}
/**
 * Closes the requery busy dialog and shows the outcome in displayAlert. Only the failure branch
 * sets isRechargeFailed; the other extras read on success are not passed on.
 */
private class RequeryBroadCastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if((requeryTransactionBusyDialog!=null)&&(requeryTransactionBusyDialog.isShowing())){
			requeryTransactionBusyDialog.dismiss();
		}
		unRegisterRequeryBroadCastReceiver();
		boolean temp=intent.getBooleanExtra("flag", true);
		if(temp){
			String status=intent.getStringExtra("response");
			String respstatus=intent.getStringExtra("resStatus");
			String sysRef=intent.getStringExtra("systemReference");
			String mob=intent.getStringExtra("num");
			String amt=intent.getStringExtra("amt");
			displayAlert(status);
		}else{
			isRechargeFailed=true;
			displayAlert(intent.getStringExtra("response"));
		}
	}
	
}

/**
 * Unparsable or null inputs count as 0 rather than throwing. For example, amount "abc" with
 * balance "150" gives "150.0", and String.valueOf always adds a decimal part such as ".0".
 */
private String updatedBalance(String amount, String walletBalance) {
	double amount1=0;
	try {
		amount1=Double.parseDouble(amount);
	} catch (Exception e) {
		
	}
	double walBal=0;
	try {
		walBal=Double.parseDouble(walletBalance);
	} catch (Exception e) {
		
	}
	return String.valueOf(walBal-amount1);
}
/**
 * Removes the same receiver as unRegisterOTPSubmitReceiver, with errors swallowed the same way.
 */
private void unRegisterOtpSubmitReceiver() {
	try {
		unregisterReceiver(otpSubmitReceiver);
	} catch (Exception e) {
	
	}
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	Bitmap photo = (Bitmap) data.getExtras().get("data");
	Bundle extras = data.getExtras();
	for (String key : extras.keySet()) {
		System.out.println("key is:"+key);
		System.out.println("value:"+extras.get(key));
	}
}
@Override
public void onDestroy() {
	super.onDestroy();
	// Each release tolerates receivers that were never registered or already removed. Cancelling
	// the timer stops any countdown still running, so it cannot fire a requery after the activity
	// is gone.
	unRegisterReadOTPReceiver();
	unRegisterMobileRechargeReceiver();
	unRegisterOtpSubmitReceiver();
	if(reQueryHandler!=null){
		reQueryHandler.cancel();
	}
	unRegisterRequeryBroadCastReceiver();
}
}
