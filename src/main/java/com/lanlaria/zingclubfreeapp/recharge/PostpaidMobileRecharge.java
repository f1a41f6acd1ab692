/*
 * Runs a postpaid mobile recharge screen that takes the wallet balance, member type and registered
 * number from the fragment arguments and checks the entered mobile number, amount and operator. A
 * valid submit registers a receiver and starts the OTP service. Its reply either opens the OTP
 * activity or, for "Transaction Unknown", shows a countdown alert that then starts the retry
 * service behind a second receiver. Wallet broadcasts replace the balance that the amount checks
 * compare against. Each receiver is registered just before its service starts and is unregistered
 * when its reply arrives or in onDestroy.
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

public class PostpaidMobileRecharge extends Fragment {
    private Context context;
    private EditText numberEditText;
    private EditText amountEditText;
    private String selectedOperator;
    private ProgressDialog giApiReceiverBusyDialog;
    private ProgressDialog requeryTransactionBusyDialog;
    private GIAPIReceiver giapiReceiver;
    /**
     * The receiver is registered on this action, and the same string is sent to the OTP service as
     * the "intentAction" extra.
     */
    private final String CALL_GI_ACTION="com.lanlaria.zingclubfreeapp.recharge.PrepaidMobileRecharge.GIAPIReceiver";
    private String ipAddress;
    private String memberType;
    /**
     * Keeps the balance text as received, decimals included; it is forwarded unchanged as
     * "walletBalance" to the OTP activity.
     */
    private String balance="0";
    public static final String WALLET_UPDATE_ACTION="com.lanlaria.zingclubfreeapp.recharge.PrepaidMobileRecharge.walletUpdateReceiver";
    private WalletUpdate walletUpdateReceiver;
    /**
     * Integer part of balance, used by both amount checks; it keeps its previous value when
     * parsing fails.
     */
    private int walletAmount=0;
    private TextView walletBalancetextView;
    private String number;
    private String amount;
    private String registeredMobileNumber;
    private TextView reQueryTimerTextView;
    /**
     * Counts down by one per timer tick, and a tick comes every second with the first at once. From
     * 90 the last tick, which starts the requery, runs 89 s after the alert opens.
     */
    private int requeryTImer=90;
    private Dialog reQueryAlertCustomDialog;
    private Timer reQueryHandler;
    private final String REQUERY_MOBILE_RECHARGE_ACTION="com.lanlaria.zingclubfreeapp.recharge.PrepaidMobileRecharge.RequeryBroadCastReceiver";
    private RequeryBroadCastReceiver requeryBroadCastReceiver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.mobile_recharge, parent, false);
        context=getActivity();
        numberEditText=(EditText)rootView.findViewById(R.id.mobile_number);
        amountEditText=(EditText)rootView.findViewById(R.id.amount);
        // getArguments() must be non-null here. A missing "walletBalance" leaves balance null,
        // getAmount swallows the resulting exception, and walletAmount stays 0.
        balance=getArguments().getString("walletBalance");
        memberType=getArguments().getString("memType");
        registeredMobileNumber=getArguments().getString("userNumber");
        walletBalancetextView=(TextView)rootView.findViewById(R.id.wallet_amount);
        walletBalancetextView.setText(" "+balance);
        WifiManager wm = (WifiManager)context.getSystemService(context.WIFI_SERVICE);
        // Formats the Wi-Fi connection's int address as dotted text; it is later forwarded as the
        // "ipAddress" extra.
        ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        // Parses the balance before the watchers are attached, so the amount checks compare
        // against it from the first keystroke.
        getAmount(balance);
        setOperatorsSpinner(rootView);
        validateNumber();
        amountValidations();
        submitValidations(rootView);
        // Stays registered for the fragment's life and is unregistered in onDestroy.
        registerReceiverForWalletUpdates();

        return rootView;
    }

    private void setOperatorsSpinner(View rootView){
        //Spinner
        final Spinner operatorSpinner = (Spinner) rootView.findViewById(R.id.operator_selection);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getResources().getStringArray(R.array.mobile_recharge_operators));
        operatorSpinner.setAdapter(spinnerAdapter);

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedOperator is assigned only here, so validateOperator reads whatever the
                // spinner last reported.
                selectedOperator = (String) operatorSpinner.getSelectedItem();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    //wallet amount used for validation
    private void getAmount(String balance){
        try{
            // The regex needs the escaped dot; for example "150.75" splits to "150" and gives 150,
            // while non-numeric text leaves walletAmount unchanged.
            walletAmount =Integer.parseInt(balance.split("\\.")[0]);
        }catch(Exception e){}
    }

    //validating phone number
    private void validateNumber(){
        numberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first character is checked: typing "5" clears the field. That clear
                // fires this callback again with empty text, which the length test skips, so it
                // does not loop.
                if(s!=null && s.length()>=1) {
                    char startingNumber=s.toString().charAt(0);
                    if(startingNumber=='6'||startingNumber=='7'||startingNumber=='8'||startingNumber=='9'){

                    }else{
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

    //validating submit
    private void submitValidations(View rootView){
        Button submit=(Button)rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in fields because GIAPIReceiver later sends number as
                // "rechargeMobileNumber" to the OTP activity.
                number=numberEditText.getText().toString();
                amount=amountEditText.getText().toString();
                if(validateFields(number,amount)){
                    callGIAPI();
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time; the
     * operator is checked only after the number and amount pass.
     */
    private boolean validateFields(String number,String amount){
        boolean allFieldsVerificationFlag;
        if(!verifyPhoneNumber(number)){
            allFieldsVerificationFlag=false;
            numberEditText.setText("");
            numberEditText.setError("Please enter valid 10 digit mobile number");
        }else if(!verifyAmount(amount)){
            allFieldsVerificationFlag=false;
        }else if(!validateOperator()){
            allFieldsVerificationFlag=false;
        }else{
            allFieldsVerificationFlag=true;
        }
        return allFieldsVerificationFlag;
    }

    //verifying phone number
    private boolean verifyPhoneNumber(String phoneNumber){
        boolean validPhoneNumber=false;
        // Checks length only; the leading-digit rule is enforced while typing by validateNumber.
        if(phoneNumber.length()==10){
            validPhoneNumber=true;
        }
        return validPhoneNumber;
    }

    //verifying amount
    private boolean verifyAmount(String amount){
        boolean amountFlag=true;
        int enteredAmount=0;
        // Unparseable text, including values past the int range, leaves enteredAmount at 0 and
        // gives "Please enter amount". With walletAmount 150, an entry of 150 passes and 151
        // fails.
        try{
            enteredAmount=Integer.parseInt(amount);
        }catch(Exception e){}

        if(enteredAmount>0){
            if(enteredAmount>walletAmount){
                amountEditText.setError("Your wallet balance is low");
                amountFlag=false;
            }
        }else{
            amountEditText.setError("Please enter amount");
            amountFlag=false;
        }
        return amountFlag;
    }

    //validating amount
    private void amountValidations(){
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the field as soon as the value exceeds the balance. With walletAmount
                // 150, typing "1", "15" and "150" is kept, and "1500" empties the field. A "0"
                // keeps its text but shows the error.
                if (s != null && s.length() >= 1) {
                    String amount=s.toString();
                    int enteredAmount=0;
                    try {
                        enteredAmount = Integer.parseInt(amount);
                    } catch (Exception e) {
                    }
                    if(enteredAmount>0) {
                        if(enteredAmount>walletAmount){
                            amountEditText.setText("");
                            amountEditText.setError("Your wallet balance is low");
                        }
                    }else{
                        amountEditText.setError("Please enter amount");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //validating operator
    private boolean validateOperator(){
        boolean operatorFlag;
        // Fails when the selected item equals this exact literal.
        if(selectedOperator.equals("Select operator")){
            operatorFlag=false;
            displayOperatorError("Please select operator");
        }else{
            operatorFlag=true;
        }
        return operatorFlag;
    }

    /**
     * Shows a long red toast built from a custom TextView, placed at the top with a horizontal
     * offset of 200.
     */
    private void displayOperatorError(String errorMsg){
        TextView tv=new TextView(context);
        tv.setTextColor(Color.RED);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(errorMsg);
        Toast toast=new Toast(context);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 200, 0);
        toast.show();
    }

    //on destroy
    @Override
    public void onDestroy(){
        // Cancelling the timer stops posted ticks from touching the requery dialog after destroy.
        super.onDestroy();
        if(reQueryHandler!=null){
            reQueryHandler.cancel();
        }
        // Each unregister helper swallows its own exception, so a receiver that was never
        // registered or was already removed does not stop the rest.
        unRegisterRequeryBroadCastReceiver();
        try {
            unRegisterGIApIReceiver();
            context.unregisterReceiver(walletUpdateReceiver);
            System.out.println("inside on Destory of user page activity");
        }catch (Exception e){}
    }

    //registering receiver for wallet updates
    private void registerReceiverForWalletUpdates(){
        walletUpdateReceiver=new WalletUpdate();
        IntentFilter intentFilter=new IntentFilter(WALLET_UPDATE_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(walletUpdateReceiver, intentFilter);
    }

    //registers a receiver that only accepts broadcasts from this app
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
        // On API 33 (TIRAMISU) and above, RECEIVER_NOT_EXPORTED is passed; older versions register
        // without a flag. Every receiver in this fragment is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private class WalletUpdate extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            // Replaces both the shown text and walletAmount, so later amount checks use the new
            // balance; unlike onCreateView, no leading space is added.
            balance=intent.getStringExtra("walletBalance");
            walletBalancetextView.setText(balance);
            getAmount(balance);
            System.out.println("inside on receive of wallet update"+walletAmount);
        }
    }

    /**
     * Shows the result text from the retry service in a plain dialog that closes on OK.
     */
    private void displayAlert(String msg){
        final Dialog customDialog=new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog);
        TextView dialogTextView=(TextView)customDialog.findViewById(R.id.dialogTextView);
        Button okButton=(Button)customDialog.findViewById(R.id.ok);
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
     * Registers the receiver before starting the service, so a quick reply on CALL_GI_ACTION is
     * not missed. Each submit creates a new receiver and overwrites the previous reference.
     */
    private void callGIAPI(){
        IntentFilter intentFilter=new IntentFilter(CALL_GI_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        giapiReceiver=new GIAPIReceiver();
        registerAppReceiver(giapiReceiver,intentFilter);
        Intent intent1 = new Intent(context, RechargeOTPGenerator.class);
        intent1.putExtra("intentAction", CALL_GI_ACTION);
        intent1.putExtra("amount",amount);
        intent1.putExtra("regMobileNumber",registeredMobileNumber);
        context.startService(intent1);
        setGIAPIBusyDialog();
    }

    /**
     * Outside touches do not close the dialog, but a cancel, such as back, runs the listener. It
     * unregisters the receiver and broadcasts the OTP service's stop action.
     */
    private void setGIAPIBusyDialog(){
        giApiReceiverBusyDialog=new ProgressDialog(context);
        giApiReceiverBusyDialog.setCanceledOnTouchOutside(false);
        giApiReceiverBusyDialog.setMessage("Generating OTP");
        giApiReceiverBusyDialog.show();
        giApiReceiverBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                unRegisterGIApIReceiver();
                Intent intent=new Intent("com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPGenerator.StopServiceListener");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * Shows the OTP service's failure response in a dialog that closes on Ok.
     */
    private void rechargeDialog(String dialogMsg){
        final Dialog customDialog=new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog);
        TextView dialogTextView=(TextView)customDialog.findViewById(R.id.dialogTextView);
        Button okButton=(Button)customDialog.findViewById(R.id.ok);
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

    //broadcast receiver to get data from RechargeOTPGenerator service.
    private class GIAPIReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context,Intent intent){
            // Unregisters first, so one submit is answered at most once.
            unRegisterGIApIReceiver();
            if(giApiReceiverBusyDialog!=null && giApiReceiverBusyDialog.isShowing()){
                giApiReceiverBusyDialog.dismiss();
            }
            String response=intent.getStringExtra("response");
            // A missing "flag" defaults to true and takes the OTP path. The transaction id and
            // amount come from the reply; the number, operator, balance and member type come from
            // this fragment.
            if(intent.getBooleanExtra("flag",true)){
                String requeryId=intent.getStringExtra("requeryTxId");
                String rechargeAmount=intent.getStringExtra("amount");
                Intent i=new Intent(context,RechargeOTPCreationClass.class);
                i.putExtra("txnId",requeryId);
                i.putExtra("userNumber",registeredMobileNumber);
                i.putExtra("amount",rechargeAmount);
                i.putExtra("operator",selectedOperator);
                i.putExtra("ipAddress",ipAddress);
                i.putExtra("mType", memberType);
                i.putExtra("walletBalance", balance);
                i.putExtra("rechargeMobileNumber",number);
                // Marks the request as postpaid with service type "M" for the OTP activity.
                i.putExtra("is_postpaid","Y");
                i.putExtra("service_type","M");
                startActivity(i);
            }else{
                // Only this exact response starts the countdown, which later retries with the
                // reply's transaction id and amount; any other response is shown in
                // rechargeDialog.
                if(response.equals("Transaction Unknown")){

                    String requeryId=intent.getStringExtra("requeryTxId");
                    String mobNumber=number;
                    String rechargeAmount=intent.getStringExtra("amount");
                    String mobileNetworkOperator=selectedOperator;
                    showRequeryAlert(requeryId,mobNumber,rechargeAmount,mobileNetworkOperator);
                }else {
                    rechargeDialog(response);
                }
            }
        }
    }

    private void unRegisterGIApIReceiver(){
        try{
            context.unregisterReceiver(giapiReceiver);
        }catch (Exception e){}
    }

    /**
     * Resets the counter to 90 on each alert. The dialog cannot be cancelled, so only the Cancel
     * button or the countdown reaching 0 closes it.
     */
    private void showRequeryAlert(final String reqTxId, final String num,final String amt,final String operator){
        requeryTImer=90;
        reQueryAlertCustomDialog=new Dialog(context);
        reQueryAlertCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reQueryAlertCustomDialog.setContentView(R.layout.custom_dialog);
        reQueryAlertCustomDialog.setCancelable(false);
        reQueryTimerTextView=(TextView)reQueryAlertCustomDialog.findViewById(R.id.dialogTextView);
        Button okButton=(Button)reQueryAlertCustomDialog.findViewById(R.id.ok);
        okButton.setText("Cancel");
        reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..."+requeryTImer);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown and closes the dialog without starting a requery.
                reQueryHandler.cancel();
                reQueryHandler.purge();
                reQueryAlertCustomDialog.dismiss();

            }
        });
        reQueryAlertCustomDialog.show();
        setTimer(reqTxId,num,amt,operator);
    }

    private void setTimer(final String reqTId,final String mobileNum,final String amount,final String mobileOperator){
        reQueryHandler = new Timer();
        // The Handler is bound to the calling thread's looper, the main thread here, so each tick
        // posted from the Timer thread updates views on the UI thread.
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask(){
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run(){
                        try{
                            // The first tick at once shows 89 and each later second lowers the
                            // count by one. At 0 the timer is cancelled before the requery starts,
                            // so no further tick follows.
                            requeryTImer=--requeryTImer;
                            reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..."+requeryTImer+" seconds");
                            if(requeryTImer==0){
                                reQueryHandler.cancel();
                                reQueryHandler.purge();
                                reQueryAlertCustomDialog.dismiss();
                                // Runs after the dialog is dismissed, so the busy dialog from
                                // reQueryTransaction replaces it on screen.
                                reQueryTransaction(reqTId,mobileNum,amount,mobileOperator);
                            }
                        }
                        catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first tick runs at once, then every 1000 ms.
        reQueryHandler.schedule(doAsynchronousTask, 0, 1000); //execute every second
    }

    /**
     * Shows the busy dialog and registers the receiver before starting the retry service. The
     * service receives the reply action under the key "REQUERY_MOBILE_RECHARGE_ACTION".
     */
    private void reQueryTransaction(String requeryTxId,String number,String amount,String mobOperator){
        setReQueryTransactionBusyDialog();
        IntentFilter intentFilter=new IntentFilter(REQUERY_MOBILE_RECHARGE_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        requeryBroadCastReceiver=new RequeryBroadCastReceiver();
        registerAppReceiver(requeryBroadCastReceiver, intentFilter);
        Intent intent1 = new Intent(context, ReTryMobileRechargeService.class);
        intent1.putExtra("rqId",requeryTxId);
        intent1.putExtra("no",number);
        intent1.putExtra("amt",amount);
        intent1.putExtra("mobOperator",mobOperator);
        intent1.putExtra("REQUERY_MOBILE_RECHARGE_ACTION", REQUERY_MOBILE_RECHARGE_ACTION);
        intent1.putExtra("userMobileNumber", registeredMobileNumber);
        context.startService(intent1);
    }

    private void setReQueryTransactionBusyDialog(){
        requeryTransactionBusyDialog=new ProgressDialog(context);
        requeryTransactionBusyDialog.setMessage("Requerying the transaction...");
        // A cancel broadcasts the retry service's stop action, while requeryBroadCastReceiver
        // stays registered until a reply arrives or onDestroy runs.
        requeryTransactionBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent=new Intent("com.lanlaria.zingclubfreeapp.gi_mobile_recharge.ReTryMobileRechargeService.StopServiceListener");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                context.sendBroadcast(intent);
            }
        });
        requeryTransactionBusyDialog.show();
    }

    private class RequeryBroadCastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context,Intent intent){
            // Dismisses the busy dialog, unregisters so only one reply is handled, then shows the
            // response text.
            if(requeryTransactionBusyDialog!=null && requeryTransactionBusyDialog.isShowing()){
                requeryTransactionBusyDialog.dismiss();
            }
            unRegisterRequeryBroadCastReceiver();
            String response=intent.getStringExtra("response");
            displayAlert(response);
        }
    }

    /**
     * Also called from onDestroy, where the receiver may be null or never registered; the catch
     * absorbs that.
     */
    private void unRegisterRequeryBroadCastReceiver(){
        try{
            context.unregisterReceiver(requeryBroadCastReceiver);
        }catch (Exception e){}
    }

    /**
     * Supplies the operator names to the spinner, with separate layouts for the closed view and
     * the drop-down rows.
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
        public View getDropDownView(int position, View view, ViewGroup parent) {
            // This view starts when we click the spinner.
            if (view == null || !view.getTag().toString().equals("DROPDOWN")) {
                view = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_dropdown, parent, false);
                view.setTag("DROPDOWN");
            }

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));

            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Same reuse rule as getDropDownView but with the "NON_DROPDOWN" tag, so closed-state
            // views are never taken for drop-down rows.
            if (view == null || !view.getTag().toString().equals("NON_DROPDOWN")) {
                view = getActivity().getLayoutInflater().inflate(R.layout.toolbar_spinner_item_actionbar, parent, false);
                view.setTag("NON_DROPDOWN");
            }
            //setup the first selected text
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));
            // Position 0 is drawn in a lighter colour than the other entries, which are black.
            if(position==0){
                textView.setTextColor(Color.parseColor("#5D8AA8"));
            }else{
                textView.setTextColor(Color.parseColor("#000000"));
            }
            return view;
        }

        private String getTitle(int position) {
            // Any out-of-range position yields an empty title instead of an array index error.
            return position >= 0 && position < mItems.length ? mItems[position] : "";
        }
    }

}
