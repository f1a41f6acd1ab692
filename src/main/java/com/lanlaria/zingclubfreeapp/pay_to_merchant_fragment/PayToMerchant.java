package com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.ConnectionDetector;
import com.lanlaria.zingclubfreeapp.R;

/**
 * this class is used for paying amount to merchant from wallet.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class PayToMerchant extends Fragment {
	//Receiver object used to receive the result of transferring the amount.
	private GIAPIReceiver giapiReceiver;

	//Amount taken from the amount EditText view when paying.
	private String selectedAmount;
	private String merchantId;

	private ProgressDialog otpGeneratorBusyDialog;
	private ProgressDialog otpReGeneratorBusyDialog;
	private ProgressDialog giApiReceiverBusyDialog;
	
	//Custom dialog used to enter the OTP details.
	private Dialog otpCustomDialog;
	private TextView walletAmountTextView;
	private EditText amountEditText;
	private EditText merchantIdEditText;

	//this edit text object is used to read the otp 
	//from SMS and auto populate the text box.
	private EditText otpEditText;

	//Receiver used to update the wallet amount in the header and we can put action for this receiver in other.
	//we can call this action to update our wallet amount when the amount gets updated.
	public static final String WALLET_UPDATE_ACTION = 
			"com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.PayToMerchant.walletUpdateReceiver";
	private WalletUpdate walletUpdateReceiver; 

	//used for getting the context of fragment.
	private Context context;
	private int walletAmount=0;

	private ReadOTPReceiver readOTPReceiver;
	private OTPGeneratedReceiver otpGeneratedReceiver;
	private ResentOTPReceiver resentOTPReceiver;
	
	//Action for the transfer amount receiver, also passed to the started service.
	private final String CALL_GI_ACTION = 
			"com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.PayToMerchant.GIAPIReceiver";
	//Action for generate OTP receiver, also passed to the started service.
	private final String OTP_GENERATION_ACTION = 
			"com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.PayToMerchant.OTPGeneratedReceiver";
	//Action for resend OTP receiver.
	private final String OTP_RESENT_ACTION = 
			"com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.PayToMerchant.ResentOTPReceiver";

	/**
	 * used for creating the view and registering the receivers.
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		View rootView = inflater.inflate
				(R.layout.enter_merchant_amount_and_pay, container, false);
		//wallet amount is passed in the arguments.
		String balance = getArguments().getString("balance");
		getWalletAmount(balance);
		walletAmountTextView = (TextView) rootView.findViewById(R.id.wallet_amount);
		amountEditText = (EditText) rootView.findViewById(R.id.amount);
		merchantIdEditText = (EditText) rootView.findViewById(R.id.merchant_id);
		walletAmountTextView.setText(balance);
		//below function is used to set the listener to the amount text box.
		setAmountOncheckListener();
		//below function is used to set the listener to the pay button.
		setPayButtonListner(rootView);
		//below function is used to set the receiver to auto read the OTP.
		registerReceiverToReadOTP();
		//below function is used to register the wallet amount receiver.
		registerReceiverForWalletUpdates();
		return rootView;
	}

	/**
	 * it is used to get the wallet amount.
	 * @param balance
	 */
	private void getWalletAmount(String balance) {
		try{
			walletAmount=Integer.parseInt(balance.split("\\.")[0]);
		}catch(Exception e){}

	}

	/**
	 * this method is used for amount checking whenever the entered amount changes.
	 */
	private void setAmountOncheckListener(){

		amountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int enteredAmount=0;
				try{
					enteredAmount=Integer.parseInt(String.valueOf(s));
				}catch(Exception e){}
				if(enteredAmount>walletAmount){
					displayAmountAlert(enteredAmount);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * This function is used to display the alert if the user is entering amount 
	 * greater than wallet amount. 
	 * @param enteredAmount
	 */
	private void displayAmountAlert(int enteredAmount) {
		//creating a custom dialog object.
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		//getting the text view object
		TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		//getting the button object.
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Close");
		dialogTextView.setText("Oops! You don't have sufficient balance.Please load Wallet.");
		okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	/**
	 * used for setting the listener for the pay button.
	 */
	private void setPayButtonListner(View view) {
		Button payButton = (Button) view.findViewById(R.id.pay);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isInternet()){
					merchantId = merchantIdEditText.getText().toString();
					if(merchantId!=null && merchantId.length()>=1){
						String amount = amountEditText.getText().toString();
						if(amount!=null && amount.length()>=1){
							int enteredAmount=0;
							try{
								enteredAmount=Integer.parseInt(amount);
							}catch(Exception e){}
							if(enteredAmount>0){
								if(enteredAmount<=walletAmount){
									selectedAmount=amount;
									generateOTP();
								}else{
									displayAlert("Oops! You don't have sufficient balance.Please load Wallet.",false);
								}
							}else{
								displayToast("Please enter amount");
							}
						}else{
							displayToast("Please enter amount");
						}
					}else{
						displayToast("Please enter merchant id");
					}
				}else{
					displayNoInternetError();
				}
			}
		});
	}
	
	/**
	 * this method is used to display the toast message.
	 * @param toastMsg
	 */
	private void displayToast(String toastMsg){
		Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * used for updating the wallet amount in header and also in other
	 * which requires the wallet amount.
	 * Whenever we update wallet amount we need to call these action in broadcast intent.
	 */
	private class WalletUpdate extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String balance=intent.getStringExtra("walletBalance");
			System.out.println("inside on receive of in PayToMerchant fragment wallet update"+balance);
			walletAmountTextView.setText(balance);
			getWalletAmount(balance);
		}
	}

	/**
	 * used to register the wallet receiver
	 */
	private void registerReceiverForWalletUpdates() {
		walletUpdateReceiver=new WalletUpdate();
		IntentFilter intentFilter=new IntentFilter(WALLET_UPDATE_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		context.registerReceiver(walletUpdateReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			context.unregisterReceiver(walletUpdateReceiver);
			System.out.println("inside on Destory of PAy to mercahnt  page activity");
		}catch(Exception e){}
		unRegisterGIApiReceiver();
		unRegisterOTPGeneratorReceiver();
		unRegisterResentOTPReceiver();
		unRegisterReadOTPReceiver();
	}

	/**
	 * used for receiving the status of the otp generation. 
	 *
	 */
	private class OTPGeneratedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			unRegisterOTPGeneratorReceiver();
			if(otpGeneratorBusyDialog!=null){
				otpGeneratorBusyDialog.dismiss();
			}
			boolean flag=intent.getBooleanExtra("flag", false);
			if(flag){
				String payMerTxn=intent.getStringExtra("payMerTxn");
				String mobileNumber=intent.getStringExtra("mobileNumber");
				generateOTPScreen(payMerTxn,mobileNumber);
			}else{
				String msg=intent.getStringExtra("response");
				displayAlert(msg,false);
			}
		}
	}

	/**
	 * This method is used to generate OTP password.
	 */
	private void generateOTP() {
		IntentFilter intentFilter = new IntentFilter(OTP_GENERATION_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		otpGeneratedReceiver = new OTPGeneratedReceiver();
		context.registerReceiver(otpGeneratedReceiver, intentFilter);
		Intent intent = new Intent(context,GenerateOTPForPayToMerchant.class);
		intent.putExtra("intentAction", OTP_GENERATION_ACTION);
		intent.putExtra("amount",selectedAmount);
		intent.putExtra("merchantId", merchantId);
		context.startService(intent);
		setOTPBusyDialog();
	}

	/**
	 * used for setting the custom progress dialog while generating the otp.
	 */
	private void setOTPBusyDialog() {
		otpGeneratorBusyDialog=new ProgressDialog(context);
		otpGeneratorBusyDialog.setTitle("Step: 1/2");
		otpGeneratorBusyDialog.setCanceledOnTouchOutside(false);
		otpGeneratorBusyDialog.setMessage("Generating OTP please wait...");
		otpGeneratorBusyDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				unRegisterOTPGeneratorReceiver();
				Intent intent=new Intent
						("com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.GenerateOTPForPayToMerchant.StopService");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				context.sendBroadcast(intent);
			}
		});
		otpGeneratorBusyDialog.show();
	}

	
	/**
	 * Used for unregistering the otp generator receiver.
	 */
	private void unRegisterOTPGeneratorReceiver(){
		try{
			context.unregisterReceiver(otpGeneratedReceiver);
		}catch(Exception e){}
	}

	/**
	 * This method is used to generate the OTP screen.
	 * @param payMerTxn
	 * @param mobileNumber
	 */
	private void generateOTPScreen(final String payMerTxn,String mobileNumber){
		AlertDialog.Builder ab = new AlertDialog.Builder(context); 
		View view = View.inflate(context, R.layout.pay_merchant_otp, null);
		ab.setView(view);
		otpEditText = (EditText) view.findViewById(R.id.otp);

		final TextView mobileNumberTextView = (TextView) view.findViewById(R.id.phonenumber);
		mobileNumberTextView.setText(mobileNumber);

		Button resendButton = (Button) view.findViewById(R.id.resend);
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reSendOTP(mobileNumberTextView.getText().toString());
			}
		});

		//OK button to transfer the amount after entering the otp.
		Button okButton = (Button) view.findViewById(R.id.submit);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String otp = otpEditText.getText().toString();
				if(otp!=null && otp.length()>=1){
					tranferAmount(otp,payMerTxn);
				}
			}
		});
		otpCustomDialog = ab.create();
		otpCustomDialog.show();
		otpCustomDialog.setCanceledOnTouchOutside(false);
	}

	
	/**
	 * This method is used for transferring the amount to merchant.
	 * @param otp
	 */
	private void tranferAmount(String otp,String payMerTxn) {
		IntentFilter intentFilter = new IntentFilter(CALL_GI_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		giapiReceiver = new GIAPIReceiver();
		context.registerReceiver(giapiReceiver, intentFilter);
		Intent intent = new Intent(context,TransferAmountToMerchant.class);

		intent.putExtra("intentAction", CALL_GI_ACTION);
		intent.putExtra("pay_mer_txn_id", payMerTxn);
		intent.putExtra("amount",selectedAmount);
		intent.putExtra("otp",otp);
		context.startService(intent);
		setGIAPIBusyDialog();
	}

	/**
	 * used for setting the custom progress dialog.
	 */
	private void setGIAPIBusyDialog() {
		giApiReceiverBusyDialog=new ProgressDialog(context);
		giApiReceiverBusyDialog.setMessage("Transferring amount please wait..");
		giApiReceiverBusyDialog.setCanceledOnTouchOutside(false);
		giApiReceiverBusyDialog.show();
		giApiReceiverBusyDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				unRegisterGIApiReceiver();
				Intent intent=new Intent
						("com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.CheckAmountWithGIService.StopServiceListener");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				context.sendBroadcast(intent);
			}
		});
	}
	/**
	 * Used to unregister the receiver.
	 */
	private void unRegisterGIApiReceiver(){
		try{
			context.unregisterReceiver(giapiReceiver);
		}catch(Exception e){}
	}

	/**
	 * this receiver is used to receive the result of the transfer.
	 *
	 */
	private class GIAPIReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent){
			if(otpCustomDialog!=null && otpCustomDialog.isShowing()){
				otpCustomDialog.dismiss();
			}
			if(giApiReceiverBusyDialog!=null && giApiReceiverBusyDialog.isShowing()){
				giApiReceiverBusyDialog.dismiss();
			}
			unRegisterGIApiReceiver();
			boolean flag=intent.getBooleanExtra("flag",false);
			if(flag){
				displayAlert("Amount has been transferred to merchant successfully." +
						" Waiting for merchant approval.", true);
			}else{
				String msg=intent.getStringExtra("response");
				displayAlert(msg, true);
			}
		}
	}

	/**
	 * This method is used to resend the otp in the sms message.
	 * @param mobileNumber
	 */
	private void reSendOTP(String mobileNumber) {
		IntentFilter intentFilter = new IntentFilter(OTP_RESENT_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		resentOTPReceiver = new ResentOTPReceiver();
		context.registerReceiver(resentOTPReceiver, intentFilter);
		Intent intent = new Intent(context,ResentOTPInPayToMerchant.class);
		intent.putExtra("intentAction", OTP_RESENT_ACTION);
		intent.putExtra("mobileNumber",mobileNumber);
		context.startService(intent);
		setOTPResentBusyDialog();
	}

	/**
	 * used for setting the custom progress while resending the otp.
	 */
	private void setOTPResentBusyDialog() {
		otpReGeneratorBusyDialog=new ProgressDialog(context);
		otpReGeneratorBusyDialog.setCanceledOnTouchOutside(false);
		otpReGeneratorBusyDialog.setMessage("Resending OTP please wait...");
		otpReGeneratorBusyDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				unRegisterResentOTPReceiver();
				Intent intent=new Intent
						("com.lanlaria.zingclubfreeapp.pay_to_merchant_fragment.ResentOTPInPayToMerchant.StopServiceListener");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				context.sendBroadcast(intent);
			}
		});
		otpReGeneratorBusyDialog.show();
	}

	/**
	 * Used to unregister resend otp receiver.
	 */
	private void unRegisterResentOTPReceiver(){
		try{
			context.unregisterReceiver(resentOTPReceiver);
		}catch(Exception e){}
	}

	/**
	 * used for displaying the alert after the resend otp message sending.
	 */
	private class ResentOTPReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			unRegisterResentOTPReceiver();
			if(otpReGeneratorBusyDialog!=null && otpReGeneratorBusyDialog.isShowing()){
				otpReGeneratorBusyDialog.dismiss();
			}
			String msg=intent.getStringExtra("response");
			displayAlert(msg,false);
		}
	}

	/**
	 * used to checking the internet availability.
	 * @return true if internet else false.
	 */
	private boolean isInternet(){
		ConnectionDetector cd=new ConnectionDetector(context);
		return cd.isConnectingToInternet();
	}

	/**
	 * Function to display the no internet error.
	 */
	private void displayNoInternetError() {
		//creating a custom dialog object.
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		//getting the text view object
		TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		//getting the button object.
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Close");
		dialogTextView.setText(getString(R.string.no_internet_error));
		okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	/**
	 * used to display the below alert.
	 */
	private void displayAlert(String msg,final boolean isfinishActivity){

		//creating a custom dialog object.
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		//getting the text view object
		TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		//getting the button object.
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("OK");
		dialogTextView.setText(msg);
		okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				if(isfinishActivity){
					switchToHomePage();
				}
			}
		});
		customDialog.show();
	}

	/**
	 * Below methods and classes are used to read OTP messages.
	 */
	private void registerReceiverToReadOTP() {
		System.out.println("inside registerReceiverOtp");
		readOTPReceiver = new ReadOTPReceiver();
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		getActivity().registerReceiver(readOTPReceiver, filter);
	}
	private void unRegisterReadOTPReceiver(){
		try{
			getActivity().unregisterReceiver(readOTPReceiver);
		}catch(Exception e){}
	}
	private class ReadOTPReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("inside ReadOTPReceiver");
			Bundle bundle=intent.getExtras();
			if (bundle != null) { 
				Object[] pdus = (Object[])bundle.get("pdus"); 
				SmsMessage[] smsMsg = new SmsMessage[pdus.length]; 
				for(int i=0;i< smsMsg.length;i++){ 
					smsMsg[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
				}
				String sendnum= smsMsg[0].getDisplayOriginatingAddress().toString();
				StringBuilder msgBuilder=new StringBuilder();
				for(SmsMessage part:smsMsg){
					msgBuilder.append(part.getMessageBody());
				}
				String msgbody= msgBuilder.toString();
				if(sendnum.contains(getString(R.string.pin_number))){
					ReadOTPTextThread readOTPTextThread=new ReadOTPTextThread(msgbody);
					Thread thread=new Thread(readOTPTextThread);
					thread.start();
				}
			}
		}
	}

	private class ReadOTPTextThread extends Thread{
		private String msg;
		public ReadOTPTextThread(String msg) {
			this.msg=msg;
		}
		@Override
		public void run() {
			try{
				msg=msg.replace("(", "");
				msg=msg.replace(")", "");
				String []msgParts=msg.split(" ");
				//the first 6 digit number in the message is taken as the otp.
				for(String msgPart:msgParts){
					if(msgPart.length()==6 && isNumeric(msgPart)){
						setOTPText(msgPart);
						break ;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		private boolean isNumeric(String str) 
		{  
			boolean pinNumber=false;
			try  
			{  
				pinNumber=str.matches("[0-9]+");
			}  
			catch(NumberFormatException e)  {}  
			return pinNumber;
		}  

		private void setOTPText(final String pinText){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(otpEditText!=null){
						otpEditText.setText(pinText);
					}
				}
			});
		}
	}
	
	/**
	 * used for displaying the alert and ok button click 
	 * of the alert it switches to home page
	 */
	private void switchToHomePage() {
		Intent intent = new Intent
				("com.lanlaria.zingclubfreeapp.UserPage.SwitchToHomePageReceiver");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		getActivity().sendBroadcast(intent);
	}
		
}
