/*
 * Lists the user's saved beneficiaries and lets the user open one either for a transfer or for a
 * read-only detail view. onCreate shows a cancellable progress dialog, binds an adapter to
 * thirteen parallel string lists, then registers a receiver and starts the FetchBeneficiaryDetails
 * service with the user's number and this screen's broadcast action. The service's replies reach
 * FetchBeneficiaryReceiver, which adds one beneficiary per broadcast to the lists and refreshes
 * the adapter, or else shows a no-result message. Cancelling the dialog broadcasts a stop request
 * to the service and closes the screen.
 */
package com.lanlaria.zingclubfreeapp.beneficary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.SelectAmountAndTransferToBeneficiary;

import java.util.ArrayList;

public class ViewBeneficiary extends Activity {

	private String userMobileNum,userNumber;
	
	/**
	 * The action is passed to the service and is also the receiver's filter, so results come back
	 * to the receiver registered here.
	 */
	private final String FETCH_BENEFICIARY_ACTION = "com.lanlaria.zingclubfreeapp.beneficary.ViewBeneficiary.FetchBeneficiaryReceiver";
	private FetchBeneficiaryReceiver fetchBeneficiaryReceiver;
	ProgressDialog fetchBeneficiaryDialog;
	private Context context;
	ListView lv;
	TextView tv;
	DisplayBeneficiaryAdapter displayBeneficiaryAdapter;
	
	/**
	 * These are parallel lists: index i in every list describes the same beneficiary, so all
	 * thirteen must grow together. The receiver adds to each list once per broadcast, and item
	 * clicks read them by list position.
	 */
	ArrayList<String> benificaryIdList,benificaryNameList,bankNameList,brachNameList,cityList,stateList,ifscCodeList,accNoList,benificaryStatusList,ifscStatusList,impsIfscList,impsNeftList,deleteStatusList;
	
	/**
	 * The lists are created here, before onCreate, so the adapter built there holds the same
	 * instances that the receiver later fills.
	 */
	public ViewBeneficiary(){
		benificaryIdList = new ArrayList<String>();
		benificaryNameList = new ArrayList<String>();
		bankNameList = new ArrayList<String>();
		brachNameList = new ArrayList<String>();
		cityList = new ArrayList<String>();
		stateList = new ArrayList<String>();
		ifscCodeList = new ArrayList<String>();
		accNoList = new ArrayList<String>();
		benificaryStatusList = new ArrayList<String>();
		ifscStatusList = new ArrayList<String>();
		impsIfscList = new ArrayList<String>();
		impsNeftList = new ArrayList<String>();
		deleteStatusList = new ArrayList<String>();

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_beneficiary);
		
		context = this;

		lv = (ListView) findViewById(R.id.list);
		tv = (TextView) findViewById(R.id.noresult);
		fetchBeneficiaryDialog = new ProgressDialog(context);
		fetchBeneficiaryDialog.setMessage("Fetching Beneficiary Details...");
		fetchBeneficiaryDialog.setCanceledOnTouchOutside(false);
		// Back-press cancels the dialog, but outside touches do not. Cancelling tells the fetch
		// service to stop and closes this screen rather than leaving an empty list.
		fetchBeneficiaryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent stopServiceReceiver = new Intent(
						"com.lanlaria.zingclubfreeapp.beneficary.FetchBeneficiaryDetails.StopServiceReceiver");
				stopServiceReceiver.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(stopServiceReceiver);
				ViewBeneficiary.this.finish();
			}
		});
			fetchBeneficiaryDialog.show();
			
		// This comes from the "userNumber" extra. It is handed to the adapter, and to the fetch
		// service as "mobileNumber".
		userMobileNum = getIntent().getStringExtra("userNumber");
		
	
		displayBeneficiaryAdapter = new DisplayBeneficiaryAdapter(ViewBeneficiary.this,benificaryIdList,benificaryNameList,bankNameList,brachNameList,cityList,stateList,ifscCodeList,accNoList,benificaryStatusList, ifscStatusList,impsIfscList, impsNeftList,deleteStatusList,userMobileNum);
		lv.setAdapter(displayBeneficiaryAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View v,
					int position, long index) {
				
				
				// Either transfer to the beneficiary or show its details, depending on the caller
				String walletBalance = getIntent().getStringExtra("walletBalance");
				// A missing or false "viewBeneficiary" extra means transfer, and only the id,
				// account number and balance go to the amount screen. When it is true, the detail
				// screen gets all display fields plus "editstatus" set to "true". For example,
				// clicking row 2 sends benificaryIdList.get(2) and accNoList.get(2).
				if (!getIntent().getBooleanExtra("viewBeneficiary", false)) {
					Intent intent = new Intent(context,
							SelectAmountAndTransferToBeneficiary.class);
					intent.putExtra("walletBalance", walletBalance);
					intent.putExtra("benefyId", benificaryIdList.get(position));
					intent.putExtra("accountNo", accNoList.get(position));
					startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ViewParticularBeneficiary.class);
					intent.putExtra("benId", benificaryIdList.get(position));
					intent.putExtra("name", benificaryNameList.get(position));
					intent.putExtra("bankname", bankNameList.get(position));
					intent.putExtra("branchname", brachNameList.get(position));
					intent.putExtra("ifsccode", ifscCodeList.get(position));
					intent.putExtra("accno", accNoList.get(position));
					intent.putExtra("city", cityList.get(position));
					intent.putExtra("state", stateList.get(position));
					intent.putExtra("walletBalance", walletBalance);
					intent.putExtra("editstatus", "true");
					startActivity(intent);
				}
			}
		});
		
		fetchBeneficiaryReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering a receiver that was never registered throws, so the failure is printed
			// and ignored.
			unregisterReceiver(fetchBeneficiaryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void fetchBeneficiaryReceiver(){
	    IntentFilter intentFilter = new IntentFilter(FETCH_BENEFICIARY_ACTION);
	    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    fetchBeneficiaryReceiver = new FetchBeneficiaryReceiver();
	    // RECEIVER_NOT_EXPORTED exists from API 33 and stops broadcasts from other apps reaching
	    // this receiver. Older releases use the two-argument call.
	    if (Build.VERSION.SDK_INT >= 33) {
	        registerReceiver(fetchBeneficiaryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	        registerReceiver(fetchBeneficiaryReceiver, intentFilter);
	    }
	    
	    // The service starts only after the receiver is registered, so no result broadcast can
	    // arrive before something is listening.
	    Intent transactionIntent = new Intent(this, FetchBeneficiaryDetails.class);
	    transactionIntent.putExtra("mobileNumber",userMobileNum );
	    transactionIntent.putExtra("fetch_beneficiary_action",FETCH_BENEFICIARY_ACTION);
		startService(transactionIntent);
		
	}
	
	/**
	 * Runs on the main thread for each broadcast, so it can touch the views and lists directly.
	 */
	protected class FetchBeneficiaryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		    
			try {
				// The dialog is dismissed on every broadcast. Any exception is printed so that the
				// result below is still applied.
				fetchBeneficiaryDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			// A "noresult" extra marks an empty or failed fetch. Its text is shown in the
			// empty-result view and no row is added.
			if (!intent.getExtras().containsKey("noresult")) {
			
				String benefId  = intent.getStringExtra("beneficiaryId");
				String benefName = intent.getStringExtra("beneficiaryName");
				String bankName = intent.getStringExtra("bankName");
				String branchName = intent.getStringExtra("branchName");
				String city = intent.getStringExtra("city");
				String state = intent.getStringExtra("state");
				String ifscCode = intent.getStringExtra("ifscCode");
				String accNumber = intent.getStringExtra("accNumber");
				String beneficiaryStatus = intent.getStringExtra("beneficiaryStatus");
				String ifscStatus = intent.getStringExtra("ifscStatus");
				String impsIfsc = intent.getStringExtra("impsIfsc");
				String impsNeft = intent.getStringExtra("impsNeft");
				String deleteStatus = intent.getStringExtra("deleteStatus");
			
				benificaryIdList.add(benefId);
				benificaryNameList.add(benefName);
				bankNameList.add(bankName);
				brachNameList.add(branchName);
				cityList.add(city);
				stateList.add(state);
				ifscCodeList.add(ifscCode);
				accNoList.add(accNumber);
				benificaryStatusList.add(beneficiaryStatus);
				ifscStatusList.add(ifscStatus);
				impsIfscList.add(impsIfsc);
				impsNeftList.add(impsNeft);
				deleteStatusList.add(deleteStatus);
				
				// The adapter shares these list instances, so this refresh shows the new row.
				displayBeneficiaryAdapter.notifyDataSetChanged();
			}else{
				tv.setText(intent.getStringExtra("noresult"));
			}
		}
	}
	


}
