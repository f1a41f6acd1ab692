/*
 * Builds the signed-in user's home screen. It reads the user number, a starting wallet balance and
 * the member type from the fragment arguments, then wires each menu button to start an activity
 * that receives those values as extras. The shown balance is refreshed in two ways: a fetch that
 * starts the FetchWalletAmount service and listens on a private action, and a longer-lived
 * receiver for WALLET_UPDATE_ACTION. Both receivers overwrite walletBalance, so later button
 * clicks forward the newest value. The fetch receiver is registered and removed each start/stop
 * cycle; the update receiver stays registered until onDestroy.
 */
package com.lanlaria.zingclubfreeapp.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.ConnectionDetector;
import com.lanlaria.zingclubfreeapp.FirstScreen;
import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.beneficary.AddBeneficaryUsingIfsc;
import com.lanlaria.zingclubfreeapp.beneficary.AddBeneficaryUsingMMID;
import com.lanlaria.zingclubfreeapp.beneficary.BeneficiaryTabActivity;
import com.lanlaria.zingclubfreeapp.home.deals_nearer.DealsNearer;
import com.lanlaria.zingclubfreeapp.home.deals_online.DealsOnline;
import com.lanlaria.zingclubfreeapp.home.help.Help;
import com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay;
import com.lanlaria.zingclubfreeapp.home.retial_partners.activity.RetailersGridActivity;
import com.lanlaria.zingclubfreeapp.home.searchoffers.OffersTabActivity;
import com.lanlaria.zingclubfreeapp.home.transactiondetails.TransactionDetailsMainActivity;
import com.lanlaria.zingclubfreeapp.home.transferfunds.FetchWalletAmount;
import com.lanlaria.zingclubfreeapp.home.upgrade.Upgradation;
import com.lanlaria.zingclubfreeapp.recharge.RechargeActivity;
import com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.TransferFundsToBeneficiary;
import com.lanlaria.zingclubfreeapp.userhomepage.addtowallet.AddToWalletUI;

@SuppressLint("NewApi")
public class Home extends Fragment
{
	/**
	 * Read from the "userName" argument. It is forwarded under different extra keys depending on
	 * the target screen.
	 */
	private String userNumber;
	private String memberType;
	private TextView walletAmountTextView;
	/**
	 * Other components broadcast this action with a "walletBalance" extra to push a new balance
	 * into this screen through WalletUpdate.
	 */
	public static final String WALLET_UPDATE_ACTION="com.lanlaria.zingclubfreeapp.home.Home.walletUpdateReceiver";
	private WalletUpdate walletUpdateReceiver;
	/**
	 * The balance as text. It starts as the "walletAmount" argument and is replaced whenever
	 * either receiver fires.
	 */
	private String walletBalance;
	private Context context;
	/**
	 * Used both as the receiver's filter action and as the "broadcast_string" extra given to the
	 * service, so both uses share this one constant.
	 */
	private static final String FETCH_AMOUNT_BROADCASTRECEIVER="com.lanlaria.zingclubfreeapp.home.Home.FetchAmountBroadCastReciever";
	/**
	 * A null value means no fetch receiver is registered. onStart uses this to decide whether to
	 * fetch again.
	 */
	private FetchAmountBroadCastReciever fetchAmountBroadCastReciever;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context=getActivity();
		View rootView=inflater.inflate(R.layout.users_home1, container, false);
		// The fragment must be created with arguments; a null bundle throws at the first
		// getString.
		Bundle bundle=getArguments();
		userNumber=bundle.getString("userName");
		Log.d("kar", "userMobile number : " + userNumber);
		walletBalance=bundle.getString("walletAmount");
		memberType=bundle.getString("memberType");
		// When the caller gives no member type, the one saved at login is used, with "Free Member"
		// as the default. This keeps memberType non-null for the equalsIgnoreCase check further
		// down.
		if (memberType == null)
		{
			SharedPreferences sp=context.getSharedPreferences(getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
			memberType=sp.getString(getString(R.string.member_type), "Free Member");
		}
		walletAmountTextView=(TextView)rootView.findViewById(R.id.wallet_amount);
		// walletAmountTextView must be assigned before this call, because setAnimation starts the
		// blink on it.
		fetchWalletAmount();
		Button transaction_details=(Button)rootView.findViewById(R.id.my_transaction);
		transaction_details.setOnClickListener(new OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				// Only this button and the offers, partner retailer and transfer buttons check
				// connectivity first. The other buttons start their activity without checking.
				if (isInternet())
				{
					Intent tintent=new Intent(context, TransactionDetailsMainActivity.class);
					tintent.putExtra("userNumber",userNumber);
					startActivity(tintent);
				}
				else
				{
					displayNoInternetError();
				}
			}
		});
		Button addToWalletButton=(Button)rootView.findViewById(R.id.add_to_wallet);
		addToWalletButton.setOnClickListener(new OnClickListener()
		{
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v)
			{
				// Each target reads its own key names; AddToWalletUI gets the user as "userName",
				// not "userNumber". Keys here must match the receiving activity.
				Intent intent=new Intent(context, AddToWalletUI.class);
				intent.putExtra("userName", userNumber);
				intent.putExtra("walletBalance", walletBalance);
				startActivity(intent);

			}
		});
		// Registered once per fragment instance. A recreated view keeps the existing receiver,
		// which is unregistered only in onDestroy.
		if (walletUpdateReceiver == null)
		{
			registerReceiverForWalletUpdates();
		}
		Button payToMerchant=(Button)rootView.findViewById(R.id.pay_to_merchant);
		payToMerchant.setOnClickListener(new OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				Intent startIntent=new Intent(context, EnterMerchantAmountAndPay.class);
				startIntent.putExtra("userNumber", userNumber);
				// The merchant payment screen receives the balance under "balance" instead of
				// "walletBalance".
				startIntent.putExtra("balance", walletBalance);
				startActivity(startIntent);	
			}
		});
		Button searchedOffers=(Button)rootView.findViewById(R.id.search_offers);
		searchedOffers.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (isInternet())
				{
					Intent offersIntent=new Intent(context, OffersTabActivity.class);
					offersIntent.putExtra("userNumber", userNumber);
					offersIntent.putExtra("walletBalance", walletBalance);
					startActivity(offersIntent);
				}
				else
				{
					displayNoInternetError();
				}
			}
		});
		Button partnerRetailerBtn=(Button)rootView.findViewById(R.id.partner_retailer_btn_user_home1);
		partnerRetailerBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isInternet())
				{
					Intent partnerRetailer=new Intent(context, RetailersGridActivity.class);
					partnerRetailer.putExtra("userNumber",userNumber);
					partnerRetailer.putExtra("walletBalance", walletBalance);
					startActivity(partnerRetailer);
				}
				else
				{
					displayNoInternetError();
				}
			}
		});

		Button upgradation=(Button)rootView.findViewById(R.id.upgrade);

		if (memberType.equalsIgnoreCase("Paid Member"))
		{
			upgradation.setVisibility(View.GONE);
		}
		else
		{
			upgradation.setVisibility(View.GONE);
		}
		upgradation.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent upgradeIntent=new Intent(context, Upgradation.class);
				upgradeIntent.putExtra("userNumber", userNumber);
				startActivity(upgradeIntent);
			}
		});
		Button addBeneficiary=(Button)rootView.findViewById(R.id.add_beneficiary);
		addBeneficiary.setOnClickListener(new OnClickListener()
		{
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v)
			{
				// Opens the chooser dialog. The dialog's Add button, not this handler, decides
				// which add-beneficiary activity starts.
				beneficaryTypeDialog(userNumber);
			}
		});
		Button viewBeneficiary=(Button)rootView.findViewById(R.id.view_beneficiary);
		viewBeneficiary.setOnClickListener(new OnClickListener()
		{
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v)
			{
				Intent beneficiaryIntent=new Intent(context, BeneficiaryTabActivity.class);
				beneficiaryIntent.putExtra("userNumber", userNumber);
				beneficiaryIntent.putExtra("walletBalance", walletBalance);
				beneficiaryIntent.putExtra("viewBeneficiary",true);
				startActivity(beneficiaryIntent);
			}
		});
		Button deals=(Button)rootView.findViewById(R.id.deals);
		deals.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent dealsIntent=new Intent(context,DealsNearer.class);
				dealsIntent.putExtra("userNumber",userNumber);
				dealsIntent.putExtra("walletBalance",walletBalance);
				dealsIntent.putExtra("memberType",memberType);
				startActivity(dealsIntent);
			}
		});
		Button dealsOnline=(Button)rootView.findViewById(R.id.dealsOnline);
		dealsOnline.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				System.out.println("balance amount after click"+walletBalance);
				Intent dealsOnlineIntent=new Intent(context,DealsOnline.class);
				dealsOnlineIntent.putExtra("userNumber",userNumber);
				dealsOnlineIntent.putExtra("walletBalance", walletBalance);
				dealsOnlineIntent.putExtra("memberType",memberType);
				startActivity(dealsOnlineIntent);
			}
		});
		// The remaining buttons are wired by helper methods, each of which finds its button in
		// rootView.
		logout(rootView);
		mobileRecharge(rootView);
		displayHelpContent(rootView);
		transferMoneyToBeneficiary(rootView);
		return rootView;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void logout(View view)
	{
		Button logoutButton=(Button)view.findViewById(R.id.logout);
		logoutButton.setOnClickListener(new OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				displayConfirmLogout();
			}
		});
	}
	private void mobileRecharge(View view)
	{
		Button mobileRechargeButtom=(Button)view.findViewById(R.id.mobile_recharge);
		mobileRechargeButtom.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(context,RechargeActivity.class);
				intent.putExtra("walletBalance", walletBalance);
				// The recharge screen receives the member type under "memType", not "memberType".
				intent.putExtra("memType", memberType);
				intent.putExtra("userNumber", userNumber);
				startActivity(intent);
			}
		});
	}
	private void displayHelpContent(View view)
	{
		Button helpButton=(Button)view.findViewById(R.id.help);
		helpButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Going by the imports, Help here is the class in the home.help package, not the
				// help package's fragment.
				startActivity(new Intent(context, Help.class));
			}
		});
	}
	private void transferMoneyToBeneficiary(View view)
	{
		Button transferMoneyToBeneficiaryButton=(Button)view.findViewById(R.id.transfer_to_beneficiary);
		transferMoneyToBeneficiaryButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isInternet())
				{
					Intent intent=new Intent(context, TransferFundsToBeneficiary.class);
					intent.putExtra("walletBalance", walletBalance);
					intent.putExtra("userNumber", userNumber);
					startActivity(intent);
				}
				else
				{
					displayNoInternetError();
				}
			}
		});
	}
	/**
	 * Starts the blink, registers the receiver for the private action, then starts the service
	 * with the user number and that action name. Registering first means a broadcast sent soon
	 * after the service starts is not missed, since an ordinary broadcast reaches only receivers
	 * already registered.
	 */
	private void fetchWalletAmount()
	{
		setAnimation();
		fetchAmountBroadCastReciever=new FetchAmountBroadCastReciever();
		IntentFilter intentFilter=new IntentFilter(FETCH_AMOUNT_BROADCASTRECEIVER);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		context.registerReceiver(fetchAmountBroadCastReciever, intentFilter);
		Intent serviceIntent=new Intent(context, FetchWalletAmount.class);
		serviceIntent.putExtra("userNumber", userNumber);
		serviceIntent.putExtra("broadcast_string", FETCH_AMOUNT_BROADCASTRECEIVER);
		context.startService(serviceIntent);

	}
	@SuppressLint("NewApi")
	private void setAnimation()
	{
		// Alpha goes from 1 to 0 over 500 ms. With REVERSE and INFINITE repeat it fades out and
		// back in, one full blink per second, until FetchAmountBroadCastReciever calls
		// clearAnimation.
		Animation animation=new AlphaAnimation(1, 0);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		walletAmountTextView.startAnimation(animation);
	}
	private void beneficaryTypeDialog(String userMobileNumber)
	{
		// A final copy lets the anonymous listeners read the number. It shadows the userNumber
		// field.
		final String userNumber = userMobileNumber;
		// Reuses the payment-options layout. After relabelling, the wallet checkbox stands for
		// IFSC and the card checkbox for MMID.
		final Dialog addBeneficiaryDialog=new Dialog(context);
		addBeneficiaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addBeneficiaryDialog.setContentView(R.layout.pay_options_dialog);
		final CheckBox walletCB=(CheckBox)addBeneficiaryDialog.findViewById(R.id.walletCheckBox);
		final CheckBox cardCB=(CheckBox)addBeneficiaryDialog.findViewById(R.id.cardCheckBox);
		Button okButton=(Button)addBeneficiaryDialog.findViewById(R.id.payButton);
		Button cancelButton = (Button) addBeneficiaryDialog.findViewById(R.id.cancel);
		TextView ifscTextView = (TextView) addBeneficiaryDialog.findViewById(R.id.walletPay);
		TextView mmidTextView = (TextView) addBeneficiaryDialog.findViewById(R.id.cardPay);
		TextView beneficiaryTitle = (TextView) addBeneficiaryDialog.findViewById(R.id.payOptionsTextView);
		beneficiaryTitle.setText(getString(R.string.beneficiary_types));
		ifscTextView.setText(getString(R.string.using_ifsc));
		mmidTextView.setText(getString(R.string.using_mmid));
		okButton.setText("Add");
		// Checking one box disables the other, so at most one can be checked. Unchecking it
		// re-enables both.
		walletCB.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (walletCB.isChecked())
				{
					cardCB.setEnabled(false);
					walletCB.setEnabled(true);
					walletCB.setChecked(true);
				}
				else
				{
					cardCB.setEnabled(true);
					walletCB.setEnabled(true);
					walletCB.setChecked(false);
				}
			}
		});
		cardCB.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (cardCB.isChecked())
				{
					cardCB.setEnabled(true);
					walletCB.setEnabled(false);
					cardCB.setChecked(true);
				}
				else
				{
					cardCB.setEnabled(true);
					walletCB.setEnabled(true);
					cardCB.setChecked(false);
				}
			}
		});
		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Wallet (IFSC) leads to AddBeneficaryUsingIfsc and card (MMID) to
				// AddBeneficaryUsingMMID, both with the user under "userName". With neither
				// checked, a toast is shown and the dialog closes without starting anything.
				if (walletCB.isChecked())
				{
					addBeneficiaryDialog.dismiss();
					Intent intent = new Intent(context, AddBeneficaryUsingIfsc.class);
					intent.putExtra("userName", userNumber);
					startActivity(intent);
				}
				else if (cardCB.isChecked())
				{
					addBeneficiaryDialog.dismiss();
					Intent intent = new Intent(context, AddBeneficaryUsingMMID.class);
					intent.putExtra("userName", userNumber);
					startActivity(intent);
				}
				else
				{
					System.out.println("please check any payment options" + userNumber);
					Toast.makeText(context, "Please select a beneficiary type", Toast.LENGTH_SHORT).show();
					addBeneficiaryDialog.dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addBeneficiaryDialog.dismiss();
			}
		});
		addBeneficiaryDialog.show();
	}
	/**
	 * Handles the fetch reply. It stores the "balance" extra in walletBalance, stops the blink,
	 * and shows the rupee symbol, a space and the amount; for example, "500" is shown as the
	 * symbol followed by " 500".
	 */
	private class FetchAmountBroadCastReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String balance=intent.getStringExtra("balance");
			walletBalance=balance;
			walletAmountTextView.clearAnimation();
			walletAmountTextView.setText(getResources().getString(R.string.rupeeSymbol)+" "+balance);
		}
	}
	@Override
	public void onStart()
	{
		super.onStart();
		// onCreateView has already fetched and set the receiver, so the first onStart skips this.
		// After onStop nulls the receiver, the next onStart fetches and registers again.
		if (fetchAmountBroadCastReciever == null)
		{
			fetchWalletAmount();
		}
	}
	@Override
	public void onStop()
	{
		super.onStop();
		try{
		// Any exception here is swallowed, for example when the receiver is not registered. The
		// field is cleared either way, so onStart always fetches again.
		context.unregisterReceiver(fetchAmountBroadCastReciever);
		}catch(Exception e){}
		fetchAmountBroadCastReciever=null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try{
		// Exceptions are swallowed as in onStop. The field is not nulled here.
		context.unregisterReceiver(walletUpdateReceiver);
		System.out.println("inside on Destory of home page activity");
	
		}catch(Exception e){}
	}
	private void registerReceiverForWalletUpdates()
	{
		walletUpdateReceiver=new WalletUpdate();
		IntentFilter intentFilter=new IntentFilter(WALLET_UPDATE_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		context.registerReceiver(walletUpdateReceiver, intentFilter);
	}
	/**
	 * Updates the shown balance but does not clear the blink animation; only the fetch receiver
	 * stops it.
	 */
	private class WalletUpdate extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			walletBalance=intent.getStringExtra("walletBalance");
			System.out.println("inside on receive of in home screen wallet update"+walletBalance);
			walletAmountTextView.setText(getResources().getString(R.string.rupeeSymbol) +" "+walletBalance);
		}
	}
	/**
	 * Builds a new ConnectionDetector on every call and returns its current result.
	 */
	private boolean isInternet()
	{
		ConnectionDetector cd=new ConnectionDetector(context);
		return cd.isConnectingToInternet();
	}
	private void displayNoInternetError()
	{
		final Dialog customDialog=new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		TextView dialogTextView=(TextView)customDialog.findViewById(R.id.dialogTextView);
		Button okButton=(Button)customDialog.findViewById(R.id.ok);
		okButton.setText("Close");
		dialogTextView.setText(getString(R.string.no_internet_error));
		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
	private void displayConfirmLogout()
	{
		final Dialog customDialog=new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.log_out_custom_dialog);
		TextView dialogTextView=(TextView)customDialog.findViewById(R.id.dialogTextView);
		Button okButton=(Button)customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(getString(R.string.log_out_text));
		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clears the session name and member type to empty strings. apply updates the
				// in-memory preferences at once and writes to disk in the background.
				SharedPreferences sp=context.getSharedPreferences(getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=sp.edit();
				editor.putString(getString(R.string.user_session_name), "");
				editor.putString(getString(R.string.member_type), "");
				editor.apply();
				customDialog.dismiss();
				Intent intent=new Intent(context, FirstScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// setFlags replaces the flags added on the line above, so the intent carries only
				// NEW_TASK and CLEAR_TASK. CLEAR_TASK removes the existing task, so Back from
				// FirstScreen does not return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		Button cancelButton=(Button)customDialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
}
