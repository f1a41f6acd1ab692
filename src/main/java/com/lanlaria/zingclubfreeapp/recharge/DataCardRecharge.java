/*
 * Runs a data-card recharge screen: the user picks an operator, types a 10-digit number and an
 * amount, and the amount is checked against the whole-rupee part of a wallet balance passed in the
 * fragment arguments. A valid submit registers GIAPIReceiver and starts the RechargeOTPGenerator
 * service, showing a busy dialog until its broadcast arrives. A successful reply opens
 * RechargeOTPCreationClass with the recharge details. A "Transaction Unknown" reply starts a
 * 90-second countdown and then the ReTryMobileRechargeService, whose reply
 * RequeryBroadCastReceiver shows. The fields number, amount, selectedOperator and balance carry
 * state from the submit click to these receivers, and onDestroy unregisters every receiver and
 * stops the timer.
 */
package com.lanlaria.zingclubfreeapp.recharge;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.gi_mobile_recharge.ReTryMobileRechargeService;
import com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPCreationClass;
import com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPGenerator;

import java.util.Timer;
import java.util.TimerTask;

public class DataCardRecharge extends Fragment {

    /**
     * Null until the spinner listener first fires; validateOperator compares it with the
     * placeholder text "Select operator".
     */
    private String selectedOperator;
    private EditText numberEditText;
    private EditText amountEditText;
    /**
     * Integer part of balance, set by getAmount; it keeps its previous value (0 at start) when the
     * balance cannot be parsed, and every amount check compares against it.
     */
    private int walletAmount = 0;
    private String amount;
    private String number;
    private Context context;
    /**
     * Balance text as received from the arguments or the latest wallet broadcast; it is shown on
     * screen and forwarded unchanged to the next activity.
     */
    private String balance = "0";
    private TextView walletBalancetextView;
    private WalletUpdate walletUpdateReceiver;
    /**
     * Public so other components can send it; on API 33+ the receiver is registered not exported,
     * so only broadcasts from this app reach it.
     */
    public static final String WALLET_UPDATE_ACTION = "com.lanlaria.zingclubfreeapp.recharge.PrepaidMobileRecharge.walletUpdateReceiver";
    private GIAPIReceiver giapiReceiver;
    /**
     * Given to the service as its "intentAction" extra and also the only action GIAPIReceiver's
     * filter accepts.
     */
    private final String CALL_GI_ACTION = "com.lanlaria.zingclubfreeapp.recharge.PrepaidMobileRecharge.GIAPIReceiver";
    private String ipAddress;
    private String registeredMobileNumber;
    private ProgressDialog giApiReceiverBusyDialog;
    private Dialog reQueryAlertCustomDialog;
    /**
     * Seconds left in the retry countdown; showRequeryAlert resets it to 90 and each timer tick
     * lowers it by one.
     */
    private int requeryTImer = 90;
    /**
     * Null until the first retry alert; both the Cancel button and onDestroy cancel and purge it.
     */
    private Timer reQueryHandler;
    private RequeryBroadCastReceiver requeryBroadCastReceiver;
    private final String REQUERY_MOBILE_RECHARGE_ACTION = "com.lanlaria.zingclubfreeapp.recharge.PrepaidMobileRecharge.RequeryBroadCastReceiver";
    private ProgressDialog requeryTransactionBusyDialog;
    private String memberType;
    private TextView reQueryTimerTextView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {


        final View rootView = inflater.inflate(R.layout.mobile_recharge, parent, false);
        // The hosting activity is used for every receiver registration, service start, broadcast
        // and dialog below.
        this.context = getActivity();
        numberEditText = (EditText) rootView.findViewById(R.id.mobile_number);
        amountEditText = (EditText) rootView.findViewById(R.id.amount);
        // Arguments must be present; a null balance makes getAmount's split throw inside its
        // catch, leaving walletAmount at 0 so any positive amount is refused.
        balance = getArguments().getString("walletBalance");
        memberType = getArguments().getString("memType");
        registeredMobileNumber = getArguments().getString("userNumber");
        walletBalancetextView = (TextView) rootView.findViewById(R.id.wallet_amount);
        walletBalancetextView.setText(" " + balance);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi IPv4 address in dotted form, forwarded to the next activity with the recharge
        // details.
        ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        // Parsed before the watchers are installed so the first keystroke is checked against the
        // current balance.
        getAmount(balance);
        setOperatorsSpinner(rootView);
        validateNumber();
        amountValidations();
        submitValidations(rootView);
        // Registered for the fragment's lifetime and released in onDestroy.
        registerReceiverForWalletUpdates();

        return rootView;
    }

    // Set up the drop-down lists
    private void setOperatorsSpinner(View rootView) {

        final Spinner operatorSpinner = (Spinner) rootView.findViewById(R.id.operator_selection);
        // getView colors position 0 differently, and validateOperator later refuses the text
        // "Select operator".
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getResources().getStringArray(R.array.data_recharge_operators));
        operatorSpinner.setAdapter(spinnerAdapter);

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
                selectedOperator = (String) operatorSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
    }

    private void getAmount(String amt) {
        try {
            // Keeps only the text before the first dot, e.g. "150.75" gives 150; text such as
            // "abc" throws NumberFormatException, which is ignored, so walletAmount stays
            // unchanged.
            this.walletAmount = Integer.parseInt(amt.split("\\.")[0]);
        } catch (Exception ex) {

        }
    }

    // Validations for number filed
    private void validateNumber() {
        numberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first character is checked here; e.g. typing "5" clears the field at
                // once, while "9" is kept. The setText("") call fires this listener again with
                // empty text, which the length test skips.
                if (s != null && s.length() >= 1) {
                    char startingNumber = s.toString().charAt(0);
                    if (startingNumber != '6' && startingNumber != '7' && startingNumber != '8' && startingNumber != '9') {
                        numberEditText.setText("");
                        numberEditText.setError("Please enter valid 10 digit mobile number");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Validations for submit button
    private void submitValidations(final View rootView) {
        Button submit = (Button) rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored in fields because GIAPIReceiver reads number again when the service
                // replies.
                number = numberEditText.getText().toString();
                amount = amountEditText.getText().toString();

                // Nothing is sent unless all three checks pass.
                if (validateFields(number, amount)) {
                    // Call GI-API
                    callGIAPI();

                }

            }
        });

    }

    // Validations for ON-CLICK for submit button
    private boolean validateFields(String rechargeNumber, String rechargeAmount) {
        boolean flag = true;

        // The checks run in order and stop at the first failure, so only one error is shown per
        // click.
        if (!verifyPhoneNumber(rechargeNumber)) {
            flag = false;
            numberEditText.setText("");
            numberEditText.setError("Please enter valid 10 digit mobile number");
        } else if (!verifyAmount(rechargeAmount)) {
            flag = false;
        } else if (!validateOperator()) {
            flag = false;
        }
        return flag;
    }

    // Validations for number on-click for submit button
    private boolean verifyPhoneNumber(String phoneNumber) {
        boolean flag = false;
        // Length alone is tested here; the first-digit rule is enforced as the user types.
        if (phoneNumber.length() == 10) {
            flag = true;
        }
        return flag;
    }

    // Validations for amount on-click for submit button
    private boolean verifyAmount(String amt) {
        boolean flag = true;
        int enteredAmount = 0;
        try {
            // Empty or non-integer text such as "10.5" leaves 0, which falls into the "Please
            // enter amount" branch.
            enteredAmount = Integer.parseInt(amt);
        } catch (Exception ex) {

        }

        if (enteredAmount > 0) {

            // Compared with the truncated balance: with "99.50" the limit is 99, so 99 passes and
            // 100 is refused.
            if (enteredAmount > walletAmount) {
                amountEditText.setError("Your wallet balance is low");
                flag = false;
            }


        } else {
            amountEditText.setError("Please enter amount");
            flag = false;

        }
        return flag;
    }

    // Validations for amount field
    private void amountValidations() {
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the check happens as the user types, not only on submit.
                if (s != null && s.length() >= 1) {
                    String amt = s.toString();
                    int enteredAmount = 0;
                    try {
                        enteredAmount = Integer.parseInt(amt);
                    } catch (Exception ex) {

                    }
                    if (enteredAmount > 0) {

                        // With a limit of 50, typing "5" then "50" is kept, but "500" empties the
                        // field; clearing re-fires the listener with empty text, which the length
                        // test skips.
                        if (enteredAmount > walletAmount) {
                            amountEditText.setText("");
                            amountEditText.setError("Your wallet balance is low");
                        }


                    } else {
                        // For "0" the error is shown but the text stays; submit still refuses it
                        // through verifyAmount.
                        amountEditText.setError("Please enter amount");
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private boolean validateOperator() {
        boolean isValid = true;

        // Compares against the placeholder text; on failure the error is a toast, since the
        // spinner has no error field.
        if (selectedOperator.equals("Select operator")) {
            displayOperatorError("Please select operator");
            isValid = false;
        }

        return isValid;
    }

    private void displayOperatorError(String errorMsg) {
        // A bare TextView is used as the toast's view so the message can be red and 15 sp.
        TextView tv = new TextView(context);
        tv.setTextColor(Color.RED);  // RED color code
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(errorMsg);
        Toast toast = new Toast(context);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_LONG);
        // Shown near the top of the screen, shifted 200 px to the right.
        toast.setGravity(Gravity.TOP, 200, 0);
        toast.show();

    }

    @Override
    public void onDestroy() {
        // Cleanup order: reply receiver, countdown timer, retry receiver, then wallet receiver.
        super.onDestroy();
        unRegisterGIApIReceiver();
        if (reQueryHandler != null) {
            reQueryHandler.cancel();
            reQueryHandler.purge();
        }
        unRegisterRequeryBroadCastReceiver();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, e.g. when no recharge was ever submitted; the catch ignores that case.
        try {
            context.unregisterReceiver(walletUpdateReceiver);
            System.out.println("inside on Destory of user page activity");
        } catch (Exception ex) {

        }


    }


    private void registerReceiverForWalletUpdates() {
        walletUpdateReceiver = new WalletUpdate();
        IntentFilter intentFilter = new IntentFilter(WALLET_UPDATE_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(walletUpdateReceiver, intentFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // From API 33 the not-exported flag is passed; older versions have no such overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    // Display alerts if there is any error during API call
    private void displayAlert(String msg) {
        final Dialog customDialog = new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog);
        TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
        Button okButton = (Button) customDialog.findViewById(R.id.ok);
        okButton.setText("OK");
        dialogTextView.setText(msg);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();

    }

    // GI API CALL
    private void callGIAPI() {
        // The receiver is registered before the service starts so that a fast reply is not missed.
        IntentFilter intentFilter = new IntentFilter(CALL_GI_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        giapiReceiver = new GIAPIReceiver();
        registerAppReceiver(giapiReceiver, intentFilter);

        Intent intent = new Intent(context, RechargeOTPGenerator.class);
        // The amount and the account's own registered number go to the service; the recharge
        // number and operator are kept in fields for the reply.
        intent.putExtra("intentAction", CALL_GI_ACTION);
        intent.putExtra("amount", amount);
        intent.putExtra("regMobileNumber", registeredMobileNumber);
        context.startService(intent);
        setGIAPIBusyDialog();

    }

    private void setGIAPIBusyDialog() {

        giApiReceiverBusyDialog = new ProgressDialog(context);
        // Touching outside the dialog does not close it, but Back still cancels it and runs the
        // listener below.
        giApiReceiverBusyDialog.setCanceledOnTouchOutside(false);
        giApiReceiverBusyDialog.setMessage("Generating OTP");
        giApiReceiverBusyDialog.show();
        giApiReceiverBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // On cancel the reply receiver is dropped and a stop broadcast is sent, so a late
                // reply from the service is ignored.
                unRegisterGIApIReceiver();
                Intent intent = new Intent("com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPGenerator.StopServiceListener");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                context.sendBroadcast(intent);
            }
        });

    }

    /**
     * Shows the service's error text in the shared custom dialog layout; OK only dismisses it.
     */
    private void rechargeDialog(String dialogMsg) {
        final Dialog customDialog = new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog);
        TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
        Button okButton = (Button) customDialog.findViewById(R.id.ok);
        okButton.setText("Ok");
        dialogTextView.setText(dialogMsg);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

            }
        });

        customDialog.show();


    }

    private void unRegisterGIApIReceiver() {
        // GIAPIReceiver already unregisters itself on arrival, so this later call from onDestroy
        // may land in the ignored exception.
        try {
            context.unregisterReceiver(giapiReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Shows a dialog that Back cannot close, then starts the timer that sends the retry; its
     * Cancel button stops the timer before it runs out, so no retry is sent.
     */
    private void showRequeryAlert(String reqTxId, String num, String amt, String operator) {

        // Each retry starts a fresh countdown
        requeryTImer = 90;
        reQueryAlertCustomDialog = new Dialog(context);
        reQueryAlertCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reQueryAlertCustomDialog.setContentView(R.layout.custom_dialog);
        reQueryAlertCustomDialog.setCancelable(false);
        reQueryTimerTextView = (TextView) reQueryAlertCustomDialog.findViewById(R.id.dialogTextView);
        Button okButton = (Button) reQueryAlertCustomDialog.findViewById(R.id.ok);
        okButton.setText("Cancel");
        // The first text has no " seconds" suffix; from the first tick on, the timer adds it.
        reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..." + requeryTImer);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reQueryHandler.cancel();
                reQueryHandler.purge();
                // Dismissing the dialog after stopping the timer means later ticks cannot touch
                // it.
                reQueryAlertCustomDialog.dismiss();

            }
        });

        reQueryAlertCustomDialog.show();
        setTimer(reqTxId, num, amt, operator);


    }

    private void setTimer(final String reqTId, final String mobileNum, final String amount, final String mobileOperator) {
        reQueryHandler = new Timer();
        // Created on the main thread, where this method is reached from a receiver, so each post
        // from the Timer thread updates the views on the UI thread.
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Lowers the count by one per tick; it goes from 90 to 89 on the first
                            // tick, which runs at once.
                            requeryTImer = --requeryTImer;
                            reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..." + requeryTImer + " seconds");
                            // With ticks at 0, 1, ..., 89 seconds, the count reaches 0 on the 90th
                            // tick, about 89 s after the dialog opens; the timer then stops and
                            // the retry starts exactly once.
                            if (requeryTImer == 0) {
                                reQueryHandler.cancel();
                                reQueryHandler.purge();
                                reQueryAlertCustomDialog.dismiss();
                                reQueryTransaction(reqTId, mobileNum, amount, mobileOperator);
                            }

                        } catch (Exception e) {

                        }

                    }
                });
            }
        };
        // First tick at once, then every 1000 ms.
        reQueryHandler.schedule(doAsynchronousTask, 0, 1000);

    }

    private void reQueryTransaction(String requeryTxId, String number, String amount, String mobOperator) {
        // The busy dialog is shown and the receiver registered before the service starts, so the
        // reply always finds both ready.
        setReQueryTransactionBusyDialog();
        IntentFilter intentFilter = new IntentFilter(REQUERY_MOBILE_RECHARGE_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        requeryBroadCastReceiver = new RequeryBroadCastReceiver();
        registerAppReceiver(requeryBroadCastReceiver, intentFilter);

        Intent intent = new Intent(context, ReTryMobileRechargeService.class);
        intent.putExtra("rqId", requeryTxId);
        intent.putExtra("no", number);
        intent.putExtra("amt", amount);
        intent.putExtra("mobOperator", mobOperator);
        // The reply action is passed under a key of the same name; it is the only action
        // RequeryBroadCastReceiver listens for.
        intent.putExtra("REQUERY_MOBILE_RECHARGE_ACTION", REQUERY_MOBILE_RECHARGE_ACTION);
        // Sends the account's registered number along with the recharge number, amount, operator
        // and transaction id.
        intent.putExtra("userMobileNumber", registeredMobileNumber);
        context.startService(intent);

    }

    private void setReQueryTransactionBusyDialog() {
        requeryTransactionBusyDialog = new ProgressDialog(context);
        requeryTransactionBusyDialog.setMessage("Requerying the transaction...");
        // Cancelling with Back drops the receiver and broadcasts a stop action for the retry
        // service, so its result is not shown.
        requeryTransactionBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                unRegisterRequeryBroadCastReceiver();
                Intent intent = new Intent("com.lanlaria.zingclubfreeapp.gi_mobile_recharge.ReTryMobileRechargeService.StopServiceListener");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                context.sendBroadcast(intent);
            }
        });
        requeryTransactionBusyDialog.show();
    }

    private void unRegisterRequeryBroadCastReceiver() {
        // Reached from both onDestroy and the receiver itself, so a second call falls into the
        // ignored exception.
        try {
            context.unregisterReceiver(requeryBroadCastReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Keeps the shown balance and walletAmount current, so amount checks after a broadcast use the
     * new limit; a missing extra leaves walletAmount unchanged through getAmount's catch.
     */
    private class WalletUpdate extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            balance = intent.getStringExtra("walletBalance");
            // Unlike onCreateView, no leading space is added before the new balance.
            walletBalancetextView.setText(balance);
            getAmount(balance);
            System.out.println("inside on receive of wallet update" + walletAmount);


        }

    }

    /**
     * Supplies the operator names to the spinner, using one layout for the closed view and another
     * for the drop-down list; view tags keep a recycled view from being reused in the wrong kind
     * of row.
     */
    private class SpinnerAdapter extends BaseAdapter {
        private final String[] mItems;

        public SpinnerAdapter(String[] items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            final View result;

            // A recycled view tagged for the other kind of row is inflated again instead of
            // reused.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                result = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_dropdown, parent, false);
                result.setTag("DROPDOWN");
            } else {
                result = convertView;
            }

            TextView textView = (TextView) result.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));

            return result;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View result;

            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                result = getActivity().getLayoutInflater().inflate(R.layout.toolbar_spinner_item_actionbar, parent, false);
                result.setTag("NON_DROPDOWN");
            } else {
                result = convertView;
            }

            TextView textView = (TextView) result.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));

            // The first entry gets its own color in the closed view so it stands out from real
            // operators.
            if (position == 0) {
                textView.setTextColor(Color.parseColor("#5D8AA8"));

            } else {
                textView.setTextColor(Color.parseColor("#000000"));

            }

            return result;
        }

        private String getTitle(int position) {
            // Out-of-range positions give an empty title instead of throwing.
            return position >= 0 && position < mItems.length ? mItems[position] : "";
        }
    }


    /**
     * Handles the service's single reply for one submit; it unregisters first, so a second
     * broadcast with the same action is not handled until the next submit.
     */
    private class GIAPIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            unRegisterGIApIReceiver();
            if (giApiReceiverBusyDialog != null && giApiReceiverBusyDialog.isShowing()) {
                giApiReceiverBusyDialog.dismiss();
            }
            String response = intent.getStringExtra("response");


            // A missing "flag" extra counts as success, since the default is true.
            boolean isOTPGeneratedSuceesfully = intent.getBooleanExtra("flag", true);

            if (isOTPGeneratedSuceesfully) {
                String requeryId = intent.getStringExtra("requeryTxId");
                String rechargeAmount = intent.getStringExtra("amount");
                // The recharge number and operator come from fields set at submit time, while the
                // amount and transaction id come from the reply.
                Intent i = new Intent(context, RechargeOTPCreationClass.class);
                i.putExtra("txnId", requeryId);
                i.putExtra("userNumber", registeredMobileNumber);
                i.putExtra("amount", rechargeAmount);
                i.putExtra("operator", selectedOperator);
                i.putExtra("ipAddress", ipAddress);
                i.putExtra("mType", memberType);
                i.putExtra("walletBalance", balance);
                i.putExtra("rechargeMobileNumber", number);
                // These two fixed extras mark the request as a non-postpaid recharge of type "R"
                // for the next activity.
                i.putExtra("is_postpaid", "N");
                i.putExtra("service_type", "R");
                startActivity(i);

            } else {

                // Only the exact text "Transaction Unknown" starts the countdown retry; any other
                // response is shown as is in a dialog.
                if (response.equals("Transaction Unknown")) {
                    String requeryId = intent.getStringExtra("requeryTxId");
                    String mobNumber = number;
                    String rechargeAmount = intent.getStringExtra("amount");
                    String mobileNetworkOperator = selectedOperator;
                    showRequeryAlert(requeryId, mobNumber, rechargeAmount, mobileNetworkOperator);
                } else
                    rechargeDialog(response);


            }
        }
    }

    /**
     * Handles the retry service's reply: it closes the busy dialog, unregisters itself so it runs
     * once per retry, and shows the response text.
     */
    private class RequeryBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (requeryTransactionBusyDialog != null && requeryTransactionBusyDialog.isShowing()) {
                requeryTransactionBusyDialog.dismiss();
            }
            unRegisterRequeryBroadCastReceiver();
            displayAlert(intent.getStringExtra("response"));


        }
    }

}
