/*
 * Builds a four-tab screen in which each tab runs its own embedded activity. The first tab
 * launches TransactionDetails and the other three each launch PendingTransaction from separate
 * intents with no extras. All four use the ic_home drawable as their icon, and tab order follows
 * the order of the addTab calls.
 */
package com.lanlaria.zingclubfreeapp.home.transactiondetails;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.lanlaria.zingclubfreeapp.R;

public class TransactionTabActivity extends TabActivity {

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabmain);

		TabHost tabHost = getTabHost();

		// Tab for Success Transaction
		TabHost.TabSpec successTransaction = tabHost.newTabSpec("Sucess-Txn");
		// The tag given to newTabSpec identifies the tab inside the TabHost, while this string is
		// the label the user sees; the two need not match.
		successTransaction.setIndicator("Success-Txn",
				getApplicationContext().getResources().getDrawable((R.drawable.ic_home)));
		Intent successTransactionIntent = new Intent(this, TransactionDetails.class);
		// Giving setContent an Intent makes the TabHost start that activity and show it inside the
		// tab.
		successTransaction.setContent(successTransactionIntent);

		// Tab for Pending Transaction
		TabHost.TabSpec pendingTransaction = tabHost.newTabSpec("Pending-Txn");
		pendingTransaction.setIndicator("Pending-Txn",
				getApplicationContext().getResources().getDrawable((R.drawable.ic_home)));
		Intent pendingTransactionIntent = new Intent(this, PendingTransaction.class);
		pendingTransaction.setContent(pendingTransactionIntent);

		// Tab for Failed Transaction
		TabHost.TabSpec pendingTransaction1 = tabHost.newTabSpec("Pending-Txn1");
		pendingTransaction1.setIndicator("Un success TXN",
				getApplicationContext().getResources().getDrawable(R.drawable.ic_home));
		// The three later tabs build identical intents for the same class, so they start
		// PendingTransaction in the same way.
		Intent pendingTransactionIntent1 = new Intent(this, PendingTransaction.class);
		pendingTransaction1.setContent(pendingTransactionIntent1);

		// Tab for Cashback Transaction
		TabHost.TabSpec pendingTransaction2 = tabHost.newTabSpec("Pending-Txn2");
		pendingTransaction2.setIndicator("Cash back",
				getApplicationContext().getResources().getDrawable((R.drawable.ic_home)));
		Intent pendingTransactionIntent2 = new Intent(this, PendingTransaction.class);
		pendingTransaction2.setContent(pendingTransactionIntent2);

		/**
		 * Add the tabs to the tab host
		 */
		tabHost.addTab(successTransaction);
		// Tabs appear in the order they are added, and the first one added is shown first.
		tabHost.addTab(pendingTransaction);
		tabHost.addTab(pendingTransaction1);
		tabHost.addTab(pendingTransaction2);

	}
}
