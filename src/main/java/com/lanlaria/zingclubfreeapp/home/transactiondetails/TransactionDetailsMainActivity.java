package com.lanlaria.zingclubfreeapp.home.transactiondetails;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.lanlaria.zingclubfreeapp.R;

/**
 * Shows one transaction list at a time: success, pending, failed or cash back. Each tab button
 * swaps the fragment in the container and hands it the caller's "userNumber".
 */
public class TransactionDetailsMainActivity extends Activity {

	private String userNumber;
	private Button[] tabButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_details_main);
		userNumber = getIntent().getStringExtra("userNumber");
		tabButtons = new Button[] {
				findViewById(R.id.success_txn_tab),
				findViewById(R.id.pending_txn_tab),
				findViewById(R.id.failure_txn_tab),
				findViewById(R.id.cash_back_txn_tab) };
		for (int i = 0; i < tabButtons.length; i++) {
			final int position = i;
			tabButtons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(position);
				}
			});
		}
		showTab(0);
	}

	private void showTab(int position) {
		Fragment fragment;
		switch (position) {
		case 1:
			fragment = new PendingTransactionsFragment();
			break;
		case 2:
			fragment = new FailureTransactionsFragment();
			break;
		case 3:
			fragment = new CashBackTransactionsFragment();
			break;
		default:
			fragment = new SuccessTransactionFragment();
			break;
		}
		Bundle bundle = new Bundle();
		bundle.putString("userNumber", userNumber);
		fragment.setArguments(bundle);
		// replace destroys the previous fragment (the failure and cash-back ones keep their receivers).
		getFragmentManager().beginTransaction()
				.replace(R.id.transaction_container, fragment).commit();
		markSelectedTab(position);
	}

	private void markSelectedTab(int position) {
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setEnabled(i != position);
		}
	}
}
