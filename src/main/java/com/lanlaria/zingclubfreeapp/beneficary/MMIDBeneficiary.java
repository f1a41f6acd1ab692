/*
 * Shows a user's MMID beneficiaries in a list, and opens either a detail screen or a transfer
 * screen for the tapped row. onCreate shows a cancelable progress dialog and builds the adapter
 * over nine parallel lists. It then registers FetchMMIDBeneficiaryReceiver and starts
 * FetchMMIDBeneficiaryDetails with the user number and this activity's action string. Each result
 * broadcast appends one entry to every list at the same index and refreshes the adapter, while a
 * "noresult" broadcast puts its text in the empty-state view. Cancelling the dialog broadcasts
 * STOP_ACTION to the service and closes the screen.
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

public class MMIDBeneficiary extends Activity {

	/**
	 * Sent to the service as its reply action and used for the receiver's filter, so both ends
	 * stay in step.
	 */
	private final String FETCH_MMID_BENEFICIARY_ACTION = "com.lanlaria.zingclubfreeapp.beneficary.MMIDBeneficiary.FetchMMIDBeneficiaryReceiver";
	private FetchMMIDBeneficiaryReceiver fetchMMIDBeneficiaryReceiver;
	ProgressDialog fetchBeneficiaryDialog;
	private Context context;

	ListView lv;
	TextView tv;

	private String userNo;

	/**
	 * The nine lists are parallel: index i of each holds the same beneficiary, and the adapter and
	 * click handler read them by position, so entries must always be appended to all of them
	 * together.
	 */
	ArrayList<String> benificaryIdList = new ArrayList<>();
	ArrayList<String> benificaryNameList = new ArrayList<>();
	ArrayList<String> mmidList = new ArrayList<>();
	ArrayList<String> mobileList = new ArrayList<>();

	ArrayList<String> benificaryStatusList = new ArrayList<>();
	ArrayList<String> mmIDStatusList = new ArrayList<>();
	ArrayList<String> impsMMIDList = new ArrayList<>();
	ArrayList<String> impsNeftList = new ArrayList<>();
	ArrayList<String> deleteStatusList = new ArrayList<>();

	private String userNumber;
	DisplayMMIDBeneficiaryAdapter displayMMIDBeneficiaryAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_beneficiary);
		context = this;
		lv = (ListView) findViewById(R.id.list);
		tv = (TextView) findViewById(R.id.noresult);

		fetchBeneficiaryDialog = new ProgressDialog(context);
		fetchBeneficiaryDialog.setMessage("Fetching Beneficiary Details...");
		// Outside taps do not dismiss the dialog, but Back still cancels it and fires the listener
		// below.
		fetchBeneficiaryDialog.setCanceledOnTouchOutside(false);
		fetchBeneficiaryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				Intent intent = new Intent(FetchMMIDBeneficiaryDetails.STOP_ACTION);
				intent.setPackage(getPackageName());
				// The service's stop filter requires the default category, so this broadcast must
				// carry it to match.
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(intent);
				finish();
			}
		});
		fetchBeneficiaryDialog.show();

		// Must be read before the adapter is built and the fetch starts, because both take this
		// number.
		userNo = getIntent().getStringExtra("userNumber");

		displayMMIDBeneficiaryAdapter = new DisplayMMIDBeneficiaryAdapter(MMIDBeneficiary.this, benificaryIdList,
				benificaryNameList, mmidList, mobileList, benificaryStatusList, mmIDStatusList, impsMMIDList,
				impsNeftList, deleteStatusList, userNo);

		lv.setAdapter(displayMMIDBeneficiaryAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The viewBeneficiary extra picks the detail screen; when it is absent, the
				// default false opens the transfer screen.
				if (getIntent().getBooleanExtra("viewBeneficiary", false)) {

					Intent i = new Intent(context, DisplayParticularMMIDBeneficiary.class);

					i.putExtra("benId", benificaryIdList.get(position));
					i.putExtra("name", benificaryNameList.get(position));
					i.putExtra("mmid", mmidList.get(position));
					i.putExtra("mmidMobile", mobileList.get(position));
					i.putExtra("walletBalance",getIntent().getStringExtra("walletBalance"));
					startActivity(i);
				} else {

					Intent intent = new Intent(context, SelectAmountAndTransferToBeneficiary.class);
					intent.putExtra("walletBalance", getIntent().getStringExtra("walletBalance"));
					intent.putExtra("benefyId", benificaryIdList.get(position));
					// The transfer screen receives the MMID under the key accountNo.
					intent.putExtra("accountNo", mmidList.get(position));
					startActivity(intent);

				}

			}
		});

		// The receiver is registered inside this call before startService, so no result broadcast
		// arrives before anything is listening.
		fetchMMIDBeneficiaryReceiver();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
		if (fetchBeneficiaryDialog != null && fetchBeneficiaryDialog.isShowing()) {
			fetchBeneficiaryDialog.dismiss();
		}
		super.onDestroy();
		try {
			unregisterReceiver(fetchMMIDBeneficiaryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void fetchMMIDBeneficiaryReceiver() {
		IntentFilter intentFilter = new IntentFilter(FETCH_MMID_BENEFICIARY_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		fetchMMIDBeneficiaryReceiver = new FetchMMIDBeneficiaryReceiver();
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// this app reach it; the service's package-limited broadcasts still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(fetchMMIDBeneficiaryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(fetchMMIDBeneficiaryReceiver, intentFilter);
		}

		Intent transactionIntent = new Intent(this, FetchMMIDBeneficiaryDetails.class);
		transactionIntent.putExtra("mobileNumber", userNo);
		transactionIntent.putExtra("fetch_mmid_beneficiary_action", FETCH_MMID_BENEFICIARY_ACTION);
		startService(transactionIntent);

	}

	protected class FetchMMIDBeneficiaryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// dismiss the progress bar
			try {
				// Runs on every broadcast, so the first result hides the dialog and later calls
				// find it already dismissed.
				fetchBeneficiaryDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Every broadcast the service sends carries extras, so getExtras() is non-null here;
			// the noresult key alone picks the branch.
			if (!intent.getExtras().containsKey("noresult")) {

				String benefId = intent.getStringExtra("beneficiaryId");
				String benefName = intent.getStringExtra("beneficiaryName");
				String mmid = intent.getStringExtra("mmid");
				String mobileNo = intent.getStringExtra("mobileNum");

				String beneficiaryStatus = intent.getStringExtra("beneStatus");
				String mmidStatus = intent.getStringExtra("mmidStatus");
				String impsMMID = intent.getStringExtra("impsMMID");
				String impsNeft = intent.getStringExtra("impsNeft");
				String deleteStatus = intent.getStringExtra("deleteStatus");

				benificaryIdList.add(benefId);
				benificaryNameList.add(benefName);
				mmidList.add(mmid);
				mobileList.add(mobileNo);
				benificaryStatusList.add(beneficiaryStatus);
				mmIDStatusList.add(mmidStatus);
				impsMMIDList.add(impsMMID);
				impsNeftList.add(impsNeft);
				deleteStatusList.add(deleteStatus);
				
				displayMMIDBeneficiaryAdapter.notifyDataSetChanged();
				// Once any item arrives, the empty-state view is hidden; a later noresult
				// broadcast changes its text but does not make it visible again.
				tv.setVisibility(View.INVISIBLE);
			} else {
				String Result = intent.getStringExtra("noresult");
				tv.setText(Result);
			}

		}

	}

}
