/*
 * Shows a list of transactions inside a fragment, filled by broadcasts from the
 * FetchTransactionDetails service. When the view is created it binds an adapter to five parallel
 * lists, then shows a progress dialog, empties the lists, registers two receivers and starts the
 * service with both action names as extras. Each update broadcast appends one transaction across
 * the five lists and refreshes the adapter. The status broadcast closes the dialog and, when its
 * flag is false, puts the response text in the no-result view. Both receivers are unregistered
 * when the view is destroyed and again when the fragment is destroyed.
 */
package com.lanlaria.zingclubfreeapp.home.transactiondetails;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

import java.util.ArrayList;

public class SuccessTransactionFragment extends Fragment {

    ListView lv;
    private TextView tv;
    private Context context;
    /**
     * Action for the end-of-fetch broadcast: it is the status receiver's filter action and is
     * passed to the service as the "tx_action" extra.
     */
    private final String RECEIVE_TX_DETAILS = "com.lanlaria."
            + "zingclubfreeapp.home.transactiondetails"
            + ".TransationStatusReceiver";
    String phoneNumber = null;
    /**
     * Parallel lists: index i in each list belongs to the same transaction, so rows are appended
     * to all five together and cleared together. The adapter is given these same list objects,
     * which is why they are cleared and refilled rather than replaced.
     */
    ArrayList<String> merchantNameList = new ArrayList<String>();
    ArrayList<String> txnIdList = new ArrayList<String>();
    ArrayList<String> statusList = new ArrayList<String>();
    ArrayList<String> amountList = new ArrayList<String>();
    ArrayList<String> dateTimeList = new ArrayList<String>();
    private TransactionStatusReceiver transactionStatusReceiver;
    /**
     * Action for per-transaction broadcasts, passed to the service as the "updateTxAction" extra
     * and used as the update receiver's filter action.
     */
    private final String UPDATE_TRANSACTION = "com.lanlaria."
            + "zingclubfreeapp.home.transactiondetails"
            + ".TransactionDetails.UpdateTransactionStatusReceiver";
    private UpdateTransactionStatusReceiver updateTransactionStatusReceiver;
    private ProgressDialog transactionDialog;
    private DisplayTransactionAdatper transactionAdapter;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.transaction_list, container, false);
        lv = (ListView) rootView.findViewById(R.id.list);
        tv = (TextView) rootView.findViewById(R.id.noresult);
        context = getActivity();


        // getArguments() returns null when the fragment was created without arguments, so this
        // line needs a Bundle to have been set before the view is created.
        phoneNumber = getArguments().getString("userNumber");

        transactionAdapter = new DisplayTransactionAdatper(getActivity(), merchantNameList, txnIdList, statusList,
                dateTimeList, amountList);
        lv.setAdapter(transactionAdapter);

        // The dialog is built once per view and reused by displayTransactions.
        transactionDialog = new ProgressDialog(context);


        displayTransactions();
        return rootView;
    }

    /**
     * The lists are emptied before the receivers are registered and the service started, so rows
     * from this fetch are not appended after rows from an earlier one.
     */
    private void displayTransactions() {
        transactionDialog
                .setMessage("Fetching Transaction Details");
        transactionDialog
                .setCanceledOnTouchOutside(false);
        transactionDialog.show();

        merchantNameList.clear();
        txnIdList.clear();
        statusList.clear();
        dateTimeList.clear();
        amountList.clear();

        transactionStatusReceiver();
    }


    /**
     * Both receivers are registered before startService, so a broadcast the service sends right
     * away already has a receiver to reach.
     */
    private void transactionStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RECEIVE_TX_DETAILS);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        transactionStatusReceiver = new TransactionStatusReceiver();
        context.registerReceiver(transactionStatusReceiver,
                intentFilter);


        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(UPDATE_TRANSACTION);
        updateFilter.addCategory(Intent.CATEGORY_DEFAULT);
        updateTransactionStatusReceiver = new UpdateTransactionStatusReceiver();
        context.registerReceiver(updateTransactionStatusReceiver,
                updateFilter);

        // Explicit intent for the service; the two extras below carry the action names this
        // fragment listens on.
        Intent transactionIntent = new Intent(
                context,
                FetchTransactionDetails.class);


        transactionIntent.putExtra("updateTxAction", UPDATE_TRANSACTION);
        transactionIntent.putExtra("tx_action", RECEIVE_TX_DETAILS);
        context.startService(transactionIntent);




    }

    /**
     * Handles the end of a fetch: closes the progress dialog and reports a failed or empty result.
     */
    private class TransactionStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context con, Intent intent) {

            // An exception from dismiss is printed rather than allowed to stop the handler, so the
            // flag check below still runs.
            try {
                transactionDialog.dismiss();
            } catch (Exception e) {

                e.printStackTrace();
            }

            // The flag defaults to false when the extra is absent, so such a broadcast takes the
            // else branch and its "response" text is shown.
            boolean flag = intent.getBooleanExtra("flag", false);
            if (flag) {

            } else {

                tv.setText(intent.getStringExtra("response"));

            }
        }
    }

    private class UpdateTransactionStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context con, Intent intent) {


            // Each broadcast describes one transaction; getStringExtra yields null for any missing
            // extra.
            String merchantName = intent.getStringExtra("customerName");
            String txnId = intent.getStringExtra("txnId");
            String amout = intent.getStringExtra("amount");
            String status = intent.getStringExtra("status");
            String date = intent.getStringExtra("date");
            String time = intent.getStringExtra("time");


            // All five lists get exactly one entry here, keeping them the same length for the
            // adapter.
            txnIdList.add(txnId);
            merchantNameList.add(merchantName);
            amountList.add(amout);
            statusList.add(status);
            // Date and time are joined with a space, so "D" and "T" become "D T"; a missing part
            // appears as the text "null".
            dateTimeList.add(date + " " + time);

            // Receivers registered without a Handler run onReceive on the main thread, so the
            // adapter can be refreshed here directly.
            transactionAdapter.notifyDataSetChanged();

        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered; the empty catch makes a
     * second call, as from onDestroy after onDestroyView, have no effect.
     */
    private void unRegisterTransactionStatusReceiver() {
        try {
            context.unregisterReceiver(transactionStatusReceiver);
        } catch (Exception e) {
        }
    }

    private void unRegisterUpdateTransactionReceiver() {
        try {
            context.unregisterReceiver(updateTransactionStatusReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The dialog is closed only if still showing, so a fetch that already finished does not
        // dismiss twice.
        if (transactionDialog != null && transactionDialog.isShowing()) {
            transactionDialog.dismiss();
        }
        unRegisterTransactionStatusReceiver();
        unRegisterUpdateTransactionReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unRegisterTransactionStatusReceiver();
        unRegisterUpdateTransactionReceiver();

    }
}
