/*
 * Runs a recharge screen that checks a number, an amount and an operator against the wallet
 * balance, then asks RechargeOTPGenerator for a one-time password and waits for its reply
 * broadcast. walletAmount is parsed from the balance string, and both amount checks read it.
 * WalletUpdate broadcasts can refresh it at any time. Each service call registers a receiver
 * before starting the service and unregisters it on reply, on cancel or in onDestroy. A successful
 * reply opens RechargeOTPCreationClass. A "Transaction Unknown" reply starts a countdown dialog,
 * and when the countdown ends ReTryMobileRechargeService is started and its reply is shown in an
 * alert.
 */
package com.lanlaria.zingclubfreeapp.gi_mobile_recharge;

import android.app.Activity;
import android.app.Dialog;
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

import java.util.Timer;
import java.util.TimerTask;

public class SelectAmountAndRechargeWithGI extends Activity {

    private EditText numberEditText;
    private EditText amountEditText;
    private TextView walletBalancetextView;
    private String number;
    private String amount;
    private String selectedOperator;
    private String registeredMobileNumber;
    /**
     * Whole-unit part of the wallet balance, used as the upper bound for amounts; it stays 0 until
     * a balance string parses.
     */
    private int walletAmount = 0;
    /**
     * Raw balance text as received, forwarded unchanged to the OTP screen.
     */
    private String balance ="0";
    private Context context;
    private String memberType;
    private WalletUpdate walletUpdateReceiver;
    /**
     * Public so senders can target this receiver; on API 33 and later the receiver is registered
     * as not exported, so only broadcasts from this app reach it.
     */
    public static final String WALLET_UPDATE_ACTION = "com.lanlaria.zingclubfreeapp.home.mobile_recharge.MobileRechargeActivity.walletUpdateReceiver";
    private String ipAddress;
    /**
     * Spinner shown while the OTP request is pending; GIAPIReceiver dismisses it when the reply
     * arrives.
     */
    private ProgressDialog giApiReceiverBusyDialog;

    private GIAPIReceiver giapiReceiver;
    /**
     * Passed to the OTP service as intentAction, and GIAPIReceiver listens on this action, so the
     * two must match.
     */
    private final String CALL_GI_ACTION = "com.lanlaria.zingclubfreeapp.gi_mobile_recharge.SelectAmountAndRechargeWithGI.GIAPIReceiver.GIAPIReceiver";

    public SelectAmountAndRechargeWithGI() {

    }
    /**
     * Reads balance, member type and registered number from the launching intent, takes the Wi-Fi
     * IP address for the OTP screen, then wires up validators and the wallet receiver. If
     * walletBalance is missing, getAmount fails quietly and walletAmount stays 0, so every amount
     * is rejected as above the balance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mobile_recharge);
        context =this;
        numberEditText = (EditText) findViewById(R.id.mobile_number);
        amountEditText = (EditText) findViewById(R.id.amount);
        balance = getIntent().getStringExtra("walletBalance");
        memberType = getIntent().getStringExtra("memType");
        registeredMobileNumber = getIntent().getStringExtra("userNumber");
        walletBalancetextView = (TextView) findViewById(R.id.wallet_amount);
        walletBalancetextView.setText(" " + balance);
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        getAmount(balance);
        setOperatorsSpinner();
        validateNumber();
        amountValidations();
        submitValidations();
        registerReceiverForWalletUpdates();
    }
    /**
     * Unregisters all three receivers and cancels a running countdown so no late broadcast or
     * timer tick touches this finished activity; each unregister ignores a receiver that is not
     * registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterGIApIReceiver();
        unRegisterRequeryBroadCastReceiver();
        if (reQueryHandler != null) {
            reQueryHandler.cancel();
        }
        try {
            unregisterReceiver(walletUpdateReceiver);
            System.out.println("inside on Destory of user page activity");
        }catch (Exception e) {

        }
    }

    /**
     * Fills the operator spinner from a string array resource and keeps selectedOperator equal to
     * the current item; validateOperator later compares it against "Select operator".
     */
    private void setOperatorsSpinner() {
        final Spinner operatorSpinner = (Spinner) findViewById(R.id.operator_selection);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getResources().getStringArray(R.array.mobile_recharge_operators));
        operatorSpinner.setAdapter(spinnerAdapter);
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOperator = (String) operatorSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Keeps only the part before the first dot, so "1250.75" gives 1250 and "300" gives 300. On a
     * null or non-numeric string the exception is swallowed and walletAmount keeps its previous
     * value.
     */
    private void getAmount(String amount) {
        try {
            String[] amountSplit = amount.split("\\.");
            walletAmount = Integer.parseInt(amountSplit[0]);
        }catch (Exception e) {
        }
    }

    //validate the first digit of the mobile number and display error if invalid
    private void validateNumber() {
        numberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks only the first character. Typing "5" clears the field and sets the error.
                // The clear fires this listener again with an empty string, which the length check
                // skips.
                if(s != null && s.length() >= 1) {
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

    //submit button validation
    private void submitValidations() {
        final Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are stored in fields because the reply handler later forwards number
                // to the OTP screen.
                number = numberEditText.getText().toString();
                amount = amountEditText.getText().toString();
                boolean resultFlag = validateFields(number, amount);
                if(resultFlag) {
                    callGIAPI();
                }
            }
        });
    }

    /**
     * Checks run in order number, amount, operator, and only the first failure shows its error.
     * For example, a bad number with an empty amount shows only the number error.
     */
    private boolean validateFields(String number, String amount) {
        boolean flag =true;
        //validate the Number, amount fields and display the corresponding error
        if(!verifyPhoneNumber(number)) {
            flag =false;
            numberEditText.setText("");
            numberEditText.setError("Please enter valid 10 digit mobile number");
        }
        else if(!verifyAmount(amount)){
            flag =false;
        }
        else if (!validateOperator()) {
            flag=false;
        }
        return flag;
    }

    //method to validate a phone number
    private boolean verifyPhoneNumber(String phoneNumber){
        // Only the length is checked; the first-digit rule is applied while typing by
        // validateNumber.
        boolean validPhoneNumber = false;
        // Validate phone numbers of format "1234567890"
        if (phoneNumber.length() == 10){
            validPhoneNumber = true;
        }
        return validPhoneNumber;

    }

    /**
     * Empty or non-integer text such as "12.5" fails to parse, leaves 0 and gives "Please enter
     * amount". With walletAmount 1250, "1300" gives "Your wallet balance is low" and "1250"
     * passes.
     */
    private boolean verifyAmount(String amount) {
        boolean amountFlag =true;
        int enteredAmount =0;
        try {
            enteredAmount = Integer.parseInt(amount);
        }catch (Exception e) {

        }
        if(enteredAmount > 0) {
            if(enteredAmount > walletAmount) {
                amountEditText.setError("Your wallet balance is low");
                amountFlag = false;
            }
        }
        else {
            amountEditText.setError("Please enter amount");
            amountFlag = false;
        }

        return amountFlag;
    }


    /**
     * Live counterpart of verifyAmount. An amount above walletAmount is cleared at once, and the
     * clear re-enters this listener with empty text, which is skipped. Zero or non-numeric text
     * only sets the error and keeps the text.
     */
    private void amountValidations() {
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s != null && s.length() >= 1) {
                    String amount = s.toString();
                    int enteredAmount =0;
                    try {
                        enteredAmount = Integer.parseInt(amount);
                    }catch (Exception e) {

                    }
                    if(enteredAmount > 0) {
                        if(enteredAmount > walletAmount) {
                            amountEditText.setText("");
                            amountEditText.setError("Your wallet balance is low");
                        }
                    }
                    else {
                        amountEditText.setError("Please enter amount");
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Validation of operator selected from the spinner and display corresponding error
    private boolean validateOperator() {
        // Depends on the spinner listener having set selectedOperator before submit; the text must
        // match the placeholder item exactly.
        boolean flag=true;
        String operator = selectedOperator;
        if(operator.equals("Select operator")) {
            flag = false;
            displayOperatorError("Please select operator");
        }
        return flag;
    }
    // Display error if operator field not selected/ not verified
    private void displayOperatorError(String errorMsg) {
        // Builds a Toast with a custom red TextView at the top with a horizontal offset of 200,
        // because an operator spinner has no setError like the text fields.
        TextView tv = new TextView(context);
        tv.setTextColor(Color.RED);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(errorMsg);
        //do not use getAplication context
        Toast toast = new Toast(context);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 200, 0);
        toast.show();
    }

    /**
     * Adapter over a fixed string array in which the item id is the position. Dropdown and closed
     * views use different layouts, so each view is tagged with its kind.
     */
    private class SpinnerAdapter extends BaseAdapter {
        private final String[] mItems;

        public SpinnerAdapter(String[] items) {
            super();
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
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // View list items
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                // Recycled views are reused only if they carry the DROPDOWN tag; a closed-spinner
                // view handed back here is inflated again instead.
                convertView = getLayoutInflater().inflate(R.layout.spinner_item_dropdown, parent, false);
                convertView.setTag("DROPDOWN");
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Same recycling rule as the dropdown, keyed on the NON_DROPDOWN tag.
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = getLayoutInflater().inflate(R.layout.toolbar_spinner_item_actionbar, parent, false);
                convertView.setTag("NON_DROPDOWN");
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));
            // The item at position 0 is drawn in a different colour from the real choices, which
            // are black.
            if(position == 0) {
                textView.setTextColor(Color.parseColor("#5D8AA8"));
            }
            else {
                textView.setTextColor(Color.parseColor("#000000"));
            }

            return convertView;
        }

        /**
         * Positions outside the array give an empty title instead of an index exception.
         */
        private String getTitle(int position) {
            return position >= 0 && position < mItems.length ? mItems[position] : "";
        }
    }

    /**
     * Registered once in onCreate and unregistered in onDestroy, so balance updates arrive while
     * the screen exists.
     */
    private void registerReceiverForWalletUpdates() {
        walletUpdateReceiver = new WalletUpdate();
        IntentFilter intentFilter = new IntentFilter(WALLET_UPDATE_ACTION);
        // you can also assign a category or data type to your intent
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // finally register the receiverm with its Intent Filter
        registerAppReceiver(walletUpdateReceiver, intentFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a runtime receiver must say whether it is exported. RECEIVER_NOT_EXPORTED
        // limits delivery to this app, and older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
    /**
     * Updates the shown balance, the forwarded balance string and walletAmount together, so later
     * validations use the new limit. Unlike onCreate, the text is set without a leading space.
     */
    private class WalletUpdate extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newBalance = intent.getStringExtra("walletBalance");
            walletBalancetextView.setText(newBalance);
            balance = newBalance;
            getAmount(newBalance);
            System.out.println("inside on receive of wallet update" +walletAmount);
        }
    }

    /**
     * One-button dialog used for the requery result; OK only dismisses it.
     */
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

    /**
     * Registers the receiver before starting the service, so a fast reply is not lost. Each submit
     * creates a new GIAPIReceiver and stores it in giapiReceiver, which unRegisterGIApIReceiver
     * then removes.
     */
    private void callGIAPI() {
        //register the receiver
        IntentFilter intentFilter = new IntentFilter(CALL_GI_ACTION);
        // you can also assign a category or data type to your intent
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // finally register the receiver with its Intent Filter
        giapiReceiver = new GIAPIReceiver();
        registerAppReceiver(giapiReceiver, intentFilter);
        //start Service to generate the OTP
        Intent intent = new Intent(context, RechargeOTPGenerator.class);
        // The service receives the action to answer on, and the amount and registered number for
        // the OTP request.
        intent.putExtra("intentAction",CALL_GI_ACTION);
        intent.putExtra("amount", amount);
        intent.putExtra("regMobileNumber", registeredMobileNumber);
        startService(intent);
        // The busy dialog is shown after the service starts and stays until GIAPIReceiver
        // dismisses it or the user cancels.
        setGIAPIBusyDialog();
    }

    private void setGIAPIBusyDialog() {
        giApiReceiverBusyDialog = new ProgressDialog(context);
        // Touching outside cannot close it, so the OTP request can be dropped only through a
        // cancel, which runs the listener below.
        giApiReceiverBusyDialog.setCanceledOnTouchOutside(false);
        giApiReceiverBusyDialog.setMessage("Generating OTP");
        giApiReceiverBusyDialog.show();
        giApiReceiverBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Unregisters first so a reply that still arrives is ignored, then sends the stop
                // broadcast only to this package.
                unRegisterGIApIReceiver();
                Intent intent = new Intent("com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPGenerator.StopServiceListener");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });
    }

    /**
     * Handles the single reply of one OTP request. flag defaults to true when the extra is absent,
     * so a missing flag is treated as success.
     */
    private class GIAPIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters at once so a second broadcast for the same request cannot open the OTP
            // screen twice.
            unRegisterGIApIReceiver();
            if(giApiReceiverBusyDialog != null) {
                if(giApiReceiverBusyDialog.isShowing()) {
                    giApiReceiverBusyDialog.dismiss();
                }
            }
            //Validate the response and get the Requery transactionId for the OTP screen.
            String response = intent.getStringExtra("response");
            boolean flag = intent.getBooleanExtra("flag", true);
            if(flag) {
                String requeryId = intent.getStringExtra("requeryTxId");
                //show Recharge OTP screen to get the OTP from user
                String rechargeAmount = intent.getStringExtra("amount");
                // The amount comes from the broadcast, not the typed field. Operator, number, IP,
                // member type and balance come from this activity's state.
                Intent i = new Intent(context, RechargeOTPCreationClass.class);
                i.putExtra("txnId",requeryId);
                i.putExtra("userNumber", registeredMobileNumber);
                i.putExtra("amount", rechargeAmount);
                i.putExtra("operator", selectedOperator);
                i.putExtra("ipAddress", ipAddress);
                i.putExtra("mType", memberType);
                i.putExtra("walletBalance", balance);
                i.putExtra("rechargeMobileNumber", number);
                startActivity(i);
            }
            else {
                // Only this exact response text leads to the timed requery; any other failure text
                // is shown as is in a dialog.
                if(response.equals("Transaction Unknown")) {
                    String requeryId = intent.getStringExtra("requeryTxId");
                    String mobNumber = intent.getStringExtra("number");
                    String rechargeAmount = intent.getStringExtra("amount");
                    String mobileNetworkOperator = intent.getStringExtra("netOperator");
                    showRequeryAlert(requeryId, mobNumber, rechargeAmount, mobileNetworkOperator);
                }
                else {
                    rechargeDialog(response);
                }
            }
        }
    }
    /**
     * Same layout as displayAlert; shows the failure message of the OTP request.
     */
    private void  rechargeDialog(String dialogMsg) {
        final Dialog customDialog = new Dialog(this);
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
        // unregisterReceiver throws when the receiver is not registered. This happens on the
        // second of onReceive, onCancel and onDestroy, or before any submit, and the exception is
        // ignored here.
        try {
            unregisterReceiver(giapiReceiver);
        }catch (Exception e) {

        }
    }
    /**
     * Receiver for the requery result; created per requery and removed by
     * unRegisterRequeryBroadCastReceiver.
     */
    private RequeryBroadCastReceiver requeryBroadCastReceiver;
    private ProgressDialog requeryTransactionBusyDialog;
    private TextView reQueryTimerTextView;
    private Dialog reQueryAlertCustomDialog;
    /**
     * Tick counter for the countdown; showRequeryAlert sets it to 90 and setTimer lowers it.
     */
    private int  requeryTImer =90;
    /**
     * Timer for the countdown; cancelled by the Cancel button, on reaching zero or in onDestroy.
     */
    private Timer reQueryHandler;
    /**
     * Passed to ReTryMobileRechargeService as intentAction, and the requery receiver listens on
     * it.
     */
    private final String REQUERY_MOBILE_RECHARGE_ACTION = "com.lanlaria.zingclubfreeapp.gi_mobile_recharge.SelectAmountAndRechargeWithGI.RequeryBroadCastReceiver";
    /**
     * Dismisses the requery spinner, unregisters itself so only one result is handled, and shows
     * the response text.
     */
    private class RequeryBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (requeryTransactionBusyDialog != null) {
                if (requeryTransactionBusyDialog.isShowing()) {
                    requeryTransactionBusyDialog.dismiss();
                }
            }
            unRegisterRequeryBroadCastReceiver();
            displayAlert(intent.getStringExtra("response"));
        }
    }

    private void showRequeryAlert(String reqTxId, String num, String amt, String operator) {
        reQueryAlertCustomDialog = new Dialog(context);
        reQueryAlertCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reQueryAlertCustomDialog.setContentView(R.layout.custom_dialog);
        // Not cancelable, so Back cannot close it; only the Cancel button or the end of the
        // countdown does.
        reQueryAlertCustomDialog.setCancelable(false);
        reQueryTimerTextView = (TextView) reQueryAlertCustomDialog.findViewById(R.id.dialogTextView);
        Button okButton = (Button) reQueryAlertCustomDialog.findViewById(R.id.ok);
        okButton.setText("Cancel");
        // Reset here so a second unknown transaction starts a full countdown and not the remainder
        // of the last one.
        requeryTImer = 90;
        reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..." + requeryTImer);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stops the countdown without starting the requery, so no retry request is
                // sent.
                reQueryHandler.cancel();
                reQueryHandler.purge();
                reQueryAlertCustomDialog.dismiss();
            }
        });
        reQueryAlertCustomDialog.show();
        // The timer starts after the dialog is shown, since its first tick runs at once and writes
        // into reQueryTimerTextView.
        setTimer(reqTxId, num, amt, operator);
    }

    private void setTimer(final String reqTId, final String mobileNum, final String amount, final String mobileOperator) {
        // Each call makes a new Timer, whose tasks run on a background thread.
        reQueryHandler = new Timer();
        // This Handler belongs to the thread that calls setTimer, the main thread when it comes
        // from a receiver callback. Posting through it lets the dialog and text view be changed on
        // that thread.
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Starts at 90 and drops by one on each tick. The first tick runs at
                            // once and later ones every 9000 ms, so the requery starts on the 90th
                            // tick, 801 seconds after the dialog opens. The counter is reset to 90
                            // when the alert opens, so each countdown starts from 90.
                            requeryTImer = --requeryTImer;
                            reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..." + requeryTImer + " seconds");
                            // At zero the timer is stopped before the requery starts, so no
                            // further tick can start a second requery.
                            if(requeryTImer == 0) {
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
        // Schedule the Timer so it'll update every 9 seconds
        reQueryHandler.schedule(doAsynchronousTask, 0, 9000);
    }

    private void reQueryTransaction(String requeryTxId, String number, String amount, String mobOperator) {
        // The busy dialog is shown before the receiver and the service are set up, so it is
        // visible by the time any reply can dismiss it.
        setReQueryTransactionBusyDialog();
        //register the receiver
        IntentFilter intentFilter = new IntentFilter(REQUERY_MOBILE_RECHARGE_ACTION);
        // you can also assign a category or data type to your intent
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // finally register the receiver with its Intent Filter
        requeryBroadCastReceiver = new RequeryBroadCastReceiver();
        // As in callGIAPI, the receiver is registered before startService so the result broadcast
        // cannot arrive unheard.
        registerAppReceiver(requeryBroadCastReceiver, intentFilter);
        //start Service to call Requery API
        Intent intent = new Intent(context, ReTryMobileRechargeService.class);
        intent.putExtra("rqId", requeryTxId);
        intent.putExtra("no", number);
        intent.putExtra("amt", amount);
        intent.putExtra("mobOperator", mobOperator);
        // The retry service gets the requery id, number, amount and operator taken from the
        // unknown-transaction reply, not from the form fields.
        intent.putExtra("intentAction",REQUERY_MOBILE_RECHARGE_ACTION);
        startService(intent);
    }

    /**
     * Unlike the OTP spinner, canceled-on-touch-outside is not turned off here.
     */
    private void setReQueryTransactionBusyDialog() {
        requeryTransactionBusyDialog = new ProgressDialog(context);
        requeryTransactionBusyDialog.setMessage("Requerying the transaction...");
        // Cancelling drops the pending reply and sends the stop request to the requery service.
        requeryTransactionBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                unRegisterRequeryBroadCastReceiver();
                Intent intent = new Intent("com.lanlaria.zingclubfreeapp.gi_mobile_recharge.ReTryMobileRechargeService.StopServiceListener");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });
        requeryTransactionBusyDialog.show();
    }

    /**
     * Ignores the exception from unregistering a receiver that is not registered, as when the
     * requery never ran, or a reply or cancel already removed it before onDestroy.
     */
    private void unRegisterRequeryBroadCastReceiver() {
        try {
            unregisterReceiver(requeryBroadCastReceiver);
        }catch (Exception e) {

        }
    }
}
