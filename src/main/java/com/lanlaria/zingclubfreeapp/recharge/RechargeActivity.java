/*
 * onCreate reads the three extras into fields once and wires each tab button to showTab with its
 * index. showTab builds a new fragment for that index, gives it a fresh bundle of the saved
 * extras, swaps it in and disables the chosen tab's button.
 */
package com.lanlaria.zingclubfreeapp.recharge;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.lanlaria.zingclubfreeapp.R;

/**
 * Shows one recharge form at a time: prepaid, postpaid, DTH or data card. Each tab button swaps
 * the fragment in the container and hands it the caller's "walletBalance", "memType" and
 * "userNumber".
 */
public class RechargeActivity extends Activity {

	private String walletBalance;
	private String memType;
	private String userNumber;
	private Button[] tabButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		walletBalance = getIntent().getStringExtra("walletBalance");
		memType = getIntent().getStringExtra("memType");
		userNumber = getIntent().getStringExtra("userNumber");
		// The array order is the tab index that showTab's switch maps to a fragment, so the
		// buttons and the cases must stay in the same order.
		tabButtons = new Button[] {
				findViewById(R.id.prepaid_tab),
				findViewById(R.id.postpaid_tab),
				findViewById(R.id.dth_tab),
				findViewById(R.id.data_card_tab) };
		for (int i = 0; i < tabButtons.length; i++) {
			final int position = i;
			tabButtons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(position);
				}
			});
		}
		// Opens on the prepaid form, index 0.
		showTab(0);
	}

	private void showTab(int position) {
		Fragment fragment;
		switch (position) {
		case 1:
			fragment = new PostpaidMobileRecharge();
			break;
		case 2:
			fragment = new DTHRecharge();
			break;
		case 3:
			fragment = new DataCardRecharge();
			break;
		// Index 0 lands here, and so does any index outside 1 to 3.
		default:
			fragment = new PrepaidMobileRecharge();
			break;
		}
		// Each fragment gets its own bundle; an extra that was missing is stored as null.
		Bundle bundle = new Bundle();
		bundle.putString("walletBalance", walletBalance);
		bundle.putString("memType", memType);
		bundle.putString("userNumber", userNumber);
		fragment.setArguments(bundle);
		// replace destroys the previous fragment, which unregisters its receivers.
		getFragmentManager().beginTransaction()
				.replace(R.id.recharge_container, fragment).commit();
		markSelectedTab(position);
	}

	private void markSelectedTab(int position) {
		for (int i = 0; i < tabButtons.length; i++) {
			// The shown tab's button is disabled and all the others are enabled, so tapping the
			// current tab does nothing.
			tabButtons[i].setEnabled(i != position);
		}
	}
}
