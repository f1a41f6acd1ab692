/*
 * Turns position-indexed lists into rows of the tx_details layout for a ListView, reading the
 * caller's lists by position and never changing them.
 */
package com.lanlaria.zingclubfreeapp.home.transactiondetails;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

import java.util.ArrayList;

public class DisplaySuccessTransactionAdapter extends ArrayAdapter {

	Activity activity;
	private ArrayList<String> merchantNameList;
	private ArrayList<String> txnIdList;
	private ArrayList<String> cashBackAmount;
	private ArrayList<String> dateTimeList;
	private ArrayList<String> amountList;

	public DisplaySuccessTransactionAdapter(Activity activity,
			ArrayList<String> nameList, ArrayList<String> txnIdList, ArrayList<String> status, ArrayList<String> dateTimeList, ArrayList<String> amountList) {
		// The base ArrayAdapter is backed by txnIdList, so the row count is its size and every
		// other list needs an entry at each of those positions, or get throws
		// IndexOutOfBoundsException.
		super(activity, R.layout.tx_details, txnIdList);

		this.activity = activity;
		this.merchantNameList = nameList;
		this.txnIdList = txnIdList;
		// The fourth constructor list is what the status view shows for each row.
		this.cashBackAmount =  status;
		this.dateTimeList = dateTimeList;
		this.amountList = amountList;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// A recycled row is reused as is; only when none is offered is a fresh one inflated, with
		// no parent.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.tx_details, null);
		}

		TextView date = (TextView) view.findViewById(R.id.date);
		TextView txnId = (TextView) view.findViewById(R.id.txn_id);
		TextView merchantName = (TextView) view.findViewById(R.id.merchant_name);
		TextView amount = (TextView) view.findViewById(R.id.amount);
		TextView status = (TextView) view.findViewById(R.id.status);
		TextView verticalLine = (TextView) view.findViewById(R.id.bar);
		
		date.setText(dateTimeList.get(position));
		txnId.setText(txnIdList.get(position));
		merchantName.setText(merchantNameList.get(position));
		// The rupee symbol resource is prefixed to the raw amount text with no number formatting.
		amount.setText(activity.getString(R.string.rupeeSymbol) + amountList.get(position));
		status.setText(cashBackAmount.get(position));
		verticalLine.setText("hi helloloooooooooooooooooooooooooo");

		return view;

	}

}
