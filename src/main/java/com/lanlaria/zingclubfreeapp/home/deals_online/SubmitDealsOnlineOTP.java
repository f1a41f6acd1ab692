/*
 * Lets a user confirm an online deal purchase with an SMS one-time code, typed in or read
 * automatically from an incoming SMS, and passes it to a background service. The launch intent
 * supplies the phone number, transaction id, amount, IP address and wallet balance. Each service
 * call is paired with a receiver registered at run time on an action string that is handed to the
 * service, so results come back as broadcasts. A status code of "2" starts a countdown followed by
 * a requery through RequeryDealsOnline. Success on either path opens UserPage with the reduced
 * balance, and Resend posts over HTTP on an AsyncTask and reports the JSON status.
 */
package com.lanlaria.zingclubfreeapp.home.deals_online;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.UserPage;
import com.lanlaria.zingclubfreeapp.models.InternetClass;
import com.lanlaria.zingclubfreeapp.service.StoreSignUpInZing;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SubmitDealsOnlineOTP extends Activity {
    private EditText otpEditText;
    private Button submitButton;
    private Button resendButton;
    // whether this screen was started with connect_internet set
    private boolean connectInternet=false;
    /**
     * Set to true by FetchMemberTypeReceiver just before it moves to UserPage, so onPause skips
     * the forced disconnect on that exit.
     */
    private boolean isLogging=false;
    private TextView phoneNumberText;
    private String userName;
    private FetchMemberTypeReceiver fetchMemberTypeReceiver;
    /**
     * Passed to StoreSignUpInZing, which broadcasts on it; FetchMemberTypeReceiver is registered
     * with the same action and the default category.
     */
    final String FETCH_INTENT_ACTION="com.lanlaria.zingclubfreeapp.home.deals_online.SubmitDealsOnlineOTP.FetchMemberTypeReceiver";
    Context context;
    private String memberType;
    /**
     * Passed to DealsOnlineOTPSubmit so its result reaches OTPSubmitReceiver; the filter and the
     * service must use this same string.
     */
    final String DEALS_OTP_SUBMIT_ACTION="com.lanlaria.zingclubfreeapp.home.deals_online.SubmitDealsOnlineOTP.OTPSubmitReceiver";
    private String amount;
    private String txnId;
    private String otp;
    private String mobileIpAddress;
    private String balance;
    private ProgressDialog dealsOnlineDialog;
    private OTPSubmitReceiver otpSubmitReceiver;
    /**
     * Action handed to RequeryDealsOnline for its reply to DealsOnlineRequeryReceiver.
     */
    final String REQUERY_DEALS_ONLINE_ACTION="com.lanlaria.zingclubfreeapp.home.deals_online.SubmitDealsOnlineOTP.DealsOnlineRequeryReceiver";
    private Dialog reQueryAlertCustomDialog;
    private TextView reQueryTimerTextView;
    /**
     * Seconds left in the requery countdown. It starts at 90, setTimer takes one off per tick, and
     * the requery fires when it reaches 0.
     */
    private int requeryTImer=90;
    /**
     * Timer that drives the countdown; onDestroy cancels it so no tick touches the dialog after
     * the activity is gone.
     */
    private Timer reQueryHandler;
    private ProgressDialog requeryTransactionBusyDialog;
    private DealsOnlineRequeryReceiver dealsOnlineRequeryReceiver;
    private ReadOTPReceiver readOTPReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_verification);
        context=this;
        // The instructions dialog is built with this activity as its context, so it can be shown
        // as soon as the content view is set.
        displayOTPAlert();
        connectInternet=getIntent().getBooleanExtra("connect_internet", false);
        if (connectInternet)
        {
            Toast.makeText(context, "Please don't close screen , OTP will be generated automatically", Toast.LENGTH_LONG).show();
        }
        phoneNumberText = (TextView) findViewById(R.id.phonenumber);
        otpEditText = (EditText) findViewById(R.id.otp);
        resendButton = (Button) findViewById(R.id.resend);
        submitButton = (Button) findViewById(R.id.submit);
        Intent intent = getIntent();
        // getStringExtra returns null for a missing key rather than throwing, so a field whose
        // extra is absent simply stays null.
        try{
            userName = intent.getStringExtra("userNumber");
            memberType=intent.getStringExtra("mType");
            txnId=intent.getStringExtra("dealstxnId");
            amount=intent.getStringExtra("amount");
            mobileIpAddress=intent.getStringExtra("ipAddress");
            balance=intent.getStringExtra("walletBalance");
        }catch(Exception e){
        }
        System.out.println("user name"+ userName);
        // Without a number the label keeps its layout text, and later requests are sent with a
        // null number.
        if(userName!=null)
        {
            phoneNumberText.setText(userName);
        }
        // The SMS receiver is registered before any code is requested so that an early SMS is not
        // missed; onDestroy removes it.
        registerReceiverToReadOTP();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enterdOtp=otpEditText.getText().toString();
                // Whatever is in the field is sent as typed, including an empty string; the
                // service decides whether it is valid.
                otpReceiver(userName, txnId, enterdOtp, mobileIpAddress, amount);
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("resend Button click" + userName);
                // The number is passed as the task parameter, but the request body reads the
                // userName field itself.
                new VerificationResend().execute(userName);
            }
        });
    }
    /**
     * Unregistering the earlier receiver first means repeated Submit taps leave only one
     * OTPSubmitReceiver listening. The receiver is registered before the service starts so that a
     * fast reply cannot arrive before anyone is listening.
     */
    private void otpReceiver(String mobileNum,String txId,String otp,String ipAddress,String amt) {
        IntentFilter intentFilter = new IntentFilter(DEALS_OTP_SUBMIT_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        unRegisterOtpSubmitReceiver();
        otpSubmitReceiver = new OTPSubmitReceiver();
        registerReceiver(otpSubmitReceiver, intentFilter);
        Intent intent1 = new Intent(context, DealsOnlineOTPSubmit.class);
        intent1.putExtra("DEALS_OTP_SUBMIT_ACTION", DEALS_OTP_SUBMIT_ACTION);
        intent1.putExtra("mobileNumber",mobileNum);
        intent1.putExtra("txId",txId);
        intent1.putExtra("otp",otp);
        intent1.putExtra("ipAddress",ipAddress);
        intent1.putExtra("amount",amt);
        startService(intent1);
        // The busy dialog stays up until OTPSubmitReceiver dismisses it on a failure result, or
        // until the activity finishes on success.
        setGIAPIBusyDialog();
    }
    /**
     * Shows the countdown in a dialog that cannot be cancelled and whose OK button is hidden, so
     * the user can only wait for setTimer to start the requery.
     */
    private void showRequeryAlert(String number,String reqTxId,String amt) {
        reQueryAlertCustomDialog=new Dialog(context);
        reQueryAlertCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reQueryAlertCustomDialog.setContentView(R.layout.custom_dialog);
        reQueryAlertCustomDialog.setCancelable(false);
        reQueryTimerTextView = (TextView) reQueryAlertCustomDialog.findViewById(R.id.dialogTextView);
        Button okButton = (Button) reQueryAlertCustomDialog.findViewById(R.id.ok);
        okButton.setVisibility(View.GONE);
        reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..." + requeryTImer );
        reQueryAlertCustomDialog.show();
        setTimer(number,reqTxId,amt);
    }
    /**
     * The Timer runs on its own thread, so each tick is posted to a Handler created here. setTimer
     * is called from a receiver on the main thread, so the dialog text is updated there. The first
     * tick has no delay, so 90 becomes 89 at once and 0 is reached after about 89 seconds.
     */
    private void setTimer(final String userMobNumber, final String reqTId, final String amount) {
        reQueryHandler = new Timer();
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Pre-decrement followed by assignment: the net effect is one
                            // subtraction per tick.
                            requeryTImer=--requeryTImer;
                            reQueryTimerTextView.setText("Re-trying your Mobile Recharge please wait..." + requeryTImer + " seconds");
                            // When the count reaches 0, the timer is stopped and the dialog closed
                            // before the requery starts, so no later tick can update a dismissed
                            // view.
                            if(requeryTImer==0){
                                reQueryHandler.cancel();
                                reQueryHandler.purge();
                                reQueryAlertCustomDialog.dismiss();
                                reQueryTransaction(userMobNumber,reqTId,amount);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        reQueryHandler.schedule(doAsynchronousTask, 0, 1000); //execute every 1000 ms
    }

    /**
     * Shows the busy dialog, listens for the reply, and then starts RequeryDealsOnline with the
     * number, the requery id, the amount and the reply action.
     */
    private void reQueryTransaction(String userNumb, String requeryTxId, String amount) {
        setReQueryTransactionBusyDialog();
        IntentFilter intentFilter = new IntentFilter(REQUERY_DEALS_ONLINE_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        dealsOnlineRequeryReceiver = new DealsOnlineRequeryReceiver();
        registerReceiver(dealsOnlineRequeryReceiver, intentFilter);
        Intent intent1 = new Intent(context, RequeryDealsOnline.class);
        intent1.putExtra("userMobileNumber",userNumb);
        intent1.putExtra("rqId",requeryTxId);
        intent1.putExtra("amt",amount);
        intent1.putExtra("REQUERY_DEALS_ONLINE_ACTION", REQUERY_DEALS_ONLINE_ACTION);
        startService(intent1);

    }
    /**
     * This dialog can be cancelled; cancelling it broadcasts RequeryDealsOnline's
     * StopServiceListener action, and the reply receiver stays registered.
     */
    private void setReQueryTransactionBusyDialog() {
        requeryTransactionBusyDialog = new ProgressDialog(context);
        requeryTransactionBusyDialog.setMessage("Requerying the deal...");
        requeryTransactionBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent=new Intent("com.lanlaria.zingclubfreeapp.home.deals_online.RequeryDealsOnline.StopServiceListener");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(intent);
            }
        });
        requeryTransactionBusyDialog.show();
    }

    /**
     * A plain message dialog whose OK button closes it; used to show a failed requery response.
     */
    private void displayAlert(String msg) {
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
     * Handles the single reply from RequeryDealsOnline. It unregisters itself on the first
     * broadcast, so a later reply would go unheard until reQueryTransaction registers a new
     * receiver.
     */
    private class DealsOnlineRequeryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(requeryTransactionBusyDialog!=null&&requeryTransactionBusyDialog.isShowing())
                requeryTransactionBusyDialog.dismiss();
            unRegisterRequeryBroadCastReceiver();
            // A reply without a "flag" extra counts as success, because the default is true.
            boolean isSuccess=intent.getBooleanExtra("flag",true);
            if(isSuccess)
            {
                String response=intent.getStringExtra("response");
                Toast.makeText(context,"You will get your code soon...", Toast.LENGTH_SHORT).show();
                Intent finalIntent=new Intent(context, UserPage.class);
                // CLEAR_TASK together with NEW_TASK starts UserPage as the root of a fresh task,
                // which removes this screen and the screens before it from back navigation.
                finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finalIntent.putExtra("userName",userName);
                finalIntent.putExtra("memberType",memberType);
                // The balance handed to UserPage is computed here from the launch extras rather
                // than taken from the service reply.
                finalIntent.putExtra("balance", updatedBalance(amount,balance));
                startActivity(finalIntent);
                finish();
            }else{
                String errorStatus=intent.getStringExtra("response");
                // The service's "response" text is shown as it is; a null value leaves the dialog
                // text empty.
                displayAlert(errorStatus);
            }
        }
    }
    /**
     * unregisterReceiver throws if the receiver was never registered or was already removed;
     * catching that lets onDestroy and the receiver both call this without checking first.
     */
    private void unRegisterRequeryBroadCastReceiver() {
        try{
            unregisterReceiver(dealsOnlineRequeryReceiver);
        }catch(Exception e){

        }
    }
    /**
     * The OK button dismisses the dialog and finishes the activity only when isCloseActivity is
     * true; the one caller passes true, so a failed submit closes this screen.
     */
    private void rechargeDialogBox(String dialogMsg,final boolean isCloseActivity) {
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
                if(isCloseActivity){
                    customDialog.dismiss();
                    SubmitDealsOnlineOTP.this.finish();
                }
            }
        });
        customDialog.show();
    }
    /**
     * Shows the busy dialog for an OTP submit. It can be cancelled, and cancelling it stops SMS
     * reading and broadcasts a stop action for a service to listen for.
     */
    private void setGIAPIBusyDialog() {
        dealsOnlineDialog=new ProgressDialog(context);
        dealsOnlineDialog.setMessage("verifying amount, please wait...");
        dealsOnlineDialog.show();
        dealsOnlineDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // After a cancel, incoming SMS no longer fill the code field.
                unRegisterReadOTPReceiver();
                final String STOP_SERVICE_ACTION="com.lanlaria.zingclubfreeapp.gi_mobile_recharge.RechargeOTPSubmit.StopServiceListener";
                Intent intent=new Intent(STOP_SERVICE_ACTION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(intent);
            }
        });
    }
    private void unRegisterReadOTPReceiver() {
        try{
            unregisterReceiver(readOTPReceiver);
        }catch(Exception e){

        }
    }
    /**
     * Listens for the system SMS_RECEIVED broadcast while this activity lives; ReadOTPReceiver
     * filters the messages by sender and text.
     */
    private void registerReceiverToReadOTP() {
        System.out.println("inside registerReceiverOtp");
        readOTPReceiver = new ReadOTPReceiver();
        IntentFilter filter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(readOTPReceiver, filter);
    }
    @Override
    public void onPause() {
        super.onPause();
        if (connectInternet && isLogging==false){
            InternetClass internetClass=new InternetClass();
            internetClass.disconnectInternetForce(context);
        }
    }
    /**
     * True for any text Double.parseDouble accepts, such as "4821" or "12.5"; the parsed value is
     * discarded.
     */
    private boolean isNumeric(String str)
    {
        boolean status=false;
        try
        {
            double d = Double.parseDouble(str);
            status=true;
        }
        catch(NumberFormatException nfe)
        {
            status=false;
        }
        return status;
    }
    /**
     * The reading threads are not the main thread, so the field update is posted with
     * runOnUiThread, because views may only be changed on the main thread.
     */
    private void setOTPText(final String otpText) {
        SubmitDealsOnlineOTP.this.runOnUiThread(new Runnable() {
            public void run() {
                otpEditText.setText(otpText);
            }
        });
    }

    /**
     * Extracts a code from a message where the code comes before the first period. It keeps the
     * text before the first ".", splits it on single spaces and takes the last token that parses
     * as a number. For "Your OTP is 4821. Valid 5 min" the kept text is "Your OTP is 4821", the
     * scan starts at "4821", and that token is put in the field.
     */
    private class ReadOTPTextThread  extends Thread{
        private String msg;
        public ReadOTPTextThread(String msg){
            this.msg=msg;
        }
        @Override
        public void run() {
            try {

                String otpPart=msg.split("\\.")[0].trim();
                System.out.println("otp part read");
                String[] strings=otpPart.split(" ");
                // The scan runs from the end, so when several numbers come before the first
                // period, the one closest to the period wins.
                for(int i=strings.length-1;i>=0;i--){
                    String otpNumber=strings[i].trim();
                    if(isNumeric(otpNumber)){
                        setOTPText(otpNumber);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the message parts of an incoming SMS and hands the text to a parsing thread only when
     * both the sender and the body match string resources. The sender check uses contains, so a
     * sender address that includes the configured number also matches. The first resource pair is
     * checked before the second, and each pair has its own parser.
     */
    private class ReadOTPReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("inside ReadOTPReceiver");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A long SMS arrives as several PDUs; each is decoded, and their bodies are
                // appended in order to rebuild the full text.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] smsMsg = new SmsMessage[pdus.length];
                for (int i = 0; i < smsMsg.length; i++) {
                    smsMsg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                // The sender is taken from the first part only; every part of one message shares
                // it.
                String sendnum = smsMsg[0].getDisplayOriginatingAddress()
                        .toString();
                StringBuilder msgBuilder = new StringBuilder();
                for (SmsMessage part : smsMsg) {
                    msgBuilder.append(part.getMessageBody());
                }
                String msgbody = msgBuilder.toString();
                if(sendnum.contains(getString(R.string.otp_number))){
                    // Matching is case-insensitive on both sides, so a body in any case that
                    // contains the resource text passes.
                    if(msgbody.toLowerCase().contains(getString(
                            R.string.otp_text).toLowerCase()))
                    {
                        System.out.println("otp tesxt");
                        ReadOTPTextThread readOTPTextThread=new ReadOTPTextThread(msgbody);
                        // The Thread subclass is used here as a Runnable inside a new Thread, so
                        // its run() executes on that new thread.
                        Thread thread=new Thread(readOTPTextThread);
                        thread.start();
                    }
                    else{
                        System.out.println("not an otp text");
                    }
                }else if(sendnum.contains(getString(R.string.otp_number1))){
                    if(msgbody.toLowerCase().contains(getString(
                            R.string.otp_text1).toLowerCase()))
                    {
                        System.out.println("otp tesxt");
                        ReadOTPTextThread1 readOTPTextThread1=new ReadOTPTextThread1(msgbody);
                        Thread thread=new Thread(readOTPTextThread1);
                        thread.start();
                    }
                    else{
                        System.out.println("not an otp text");
                    }
                }else{
                    System.out.println("number:"+sendnum+",string number:"+getString(R.string.otp_number));
                }
            }
        }
    }


//------------ to fetch the member type-----------------
    private void registrationSuccess(String customerId) {
        SharedPreferences sp =
                getSharedPreferences(getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(getString(R.string.user_session_name),userName);
        editor.putString(getString(R.string.user_name),userName);
        editor.putString(getString(R.string.customer_id),customerId);
        editor.commit();
        fetchMemberTypeReceiver(customerId);
    }
    /**
     * Registers FetchMemberTypeReceiver on FETCH_INTENT_ACTION before starting StoreSignUpInZing
     * with the number and customer id, so the reply can be delivered; onStop removes the receiver.
     */
    private void fetchMemberTypeReceiver(String customerId) {
        IntentFilter intentFilter = new IntentFilter(FETCH_INTENT_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        fetchMemberTypeReceiver = new FetchMemberTypeReceiver();
        registerReceiver(fetchMemberTypeReceiver, intentFilter);
        Intent fetchMemTypeIntent = new Intent(context, StoreSignUpInZing.class);
        fetchMemTypeIntent.putExtra("fetch_intent_action",FETCH_INTENT_ACTION);
        fetchMemTypeIntent.putExtra("mobileNumber",userName);
        fetchMemTypeIntent.putExtra("customerId",customerId);
        startService(fetchMemTypeIntent);
    }
    /**
     * Returns the wallet balance minus the deal amount as a double string. Text that cannot be
     * parsed, or is null, counts as 0.0. For balance "100" and amount "30" the result is "70.0";
     * if the amount is larger the result is negative, for example "-20.0" for balance "10" and
     * amount "30".
     */
    private String updatedBalance(String userAmount, String balanceAmount) {
        double  amountInDouble=0.0,walletBalanceDouble=0.0;
        try {
            amountInDouble=Double.parseDouble(userAmount);
        }catch(Exception e){

        }
        try {
            walletBalanceDouble=Double.parseDouble(balanceAmount);
        }catch(Exception e){

        }
        return (walletBalanceDouble>amountInDouble)?(String.valueOf((walletBalanceDouble-amountInDouble)))
                :(String.valueOf((walletBalanceDouble-amountInDouble)));
    }
    @Override
    public void onStop() {
        // Only the member-type receiver is removed here; the other receivers stay registered until
        // onDestroy, so replies can still arrive while the screen is stopped.
        super.onStop();
        try{
            unregisterReceiver(fetchMemberTypeReceiver);
        }catch(Exception e){

        }
    }
    /**
     * Stores the member type from the reply, even when it is null, and marks the exit as a login
     * before opening UserPage. It moves to UserPage only when a member type was returned; with
     * null the user stays on this screen.
     */
    public class FetchMemberTypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String memberType=intent.getStringExtra("memType");

            SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(getString(R.string.member_type),memberType);
            editor.commit();
            isLogging=true;
            if(memberType!=null)
            {
                Intent userPageIntent=new Intent(SubmitDealsOnlineOTP.this.context,UserPage.class);
                userPageIntent.putExtra("userName",userName);
                userPageIntent.putExtra("isFirstTime",true);
                userPageIntent.putExtra("memberType", memberType);
                userPageIntent.putExtra("connect_internet",SubmitDealsOnlineOTP.this.connectInternet);
                startActivity(userPageIntent);
                finish();
            }
        }
    }
    //==============resending otp================
    private class VerificationResend extends AsyncTask<String, Void, String> {
        private String mobileNum;
        ProgressDialog signUpDialog;
        @Override
        protected void onPreExecute() {
            signUpDialog = new ProgressDialog(context);
            signUpDialog.setTitle("OTP Resending...");
            signUpDialog.setMessage("Resending...");
            signUpDialog.setCancelable(false);
            signUpDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;
            String loginUrl = "https://dealsapp.example/icashcard/buy_deals_get_resend_otp.php";
            mobileNum=params[0];
            System.out.println("mobile number for resent otp"+mobileNum);
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(loginUrl);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                // The posted number comes from the activity field, not from mobileNum; both hold
                // the same value because Resend passes userName.
                nameValuePairs.add(new BasicNameValuePair("user_mobileno", userName));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
            }

            // If the connection failed, is stays null and building the reader throws. The catch
            // below then substitutes a readable message, so result is never null at the trim.
            String result;
            try{
                // The body is decoded as ISO-8859-1 and read line by line. Each line gets a
                // trailing newline, and the final trim removes the last one.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                    System.out.println("response line:"+line);
                }
                is.close();
                result = sb.toString();
                System.out.println("result has been generated otp:"+result);
            }catch(Exception e)
            {
                Log.e("log_tag", "Error converting result "+e.toString());
                result="Unable to get the response from server";
                try { if (is != null) is.close(); } catch (Exception ignored) { }
            }
            return result.trim();
        }
        @Override
        protected void onPostExecute(String result) {
            if(signUpDialog!=null)
                signUpDialog.dismiss();

            checkResentStatus(result);
        }
        /**
         * A STATUSCODE of "0" shows a success toast. Any other code shows the STATUS text in the
         * failure dialog. A reply without STATUSCODE, or one that is not JSON (such as the
         * fallback message), is shown raw.
         */
        private void checkResentStatus(String result) {
            String status=null,code=null;
            System.out.println("response:"+result+"::");
            if(result!=null)
            {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("STATUSCODE"))
                    {
                        code=jsonObject.getString("STATUSCODE");
                        if(code.equals("0"))
                        {
                            displayToast("OTP has been sent successfully");
                        }
                        else
                        {
                            status=jsonObject.getString("STATUS");
                            failedRegistration(status);
                            System.out.println("status code something else");
                        }
                    }
                    else
                    {
                        failedRegistration(result);
                    }
                }
                catch(Exception jsonExp)
                {
                    failedRegistration(result);
                }
            }
            else
            {
                failedRegistration(result);
            }
        }
    }

    private void displayToast(String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
//============for submitting otp===================
    public class OTPSubmitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("Receiver otp submit");
            String otpStatus=intent.getStringExtra("status");
            String statusCode=intent.getStringExtra("statuscode");
            // A missing "flag" extra is treated as success, so a broadcast without it goes
            // straight to UserPage.
            boolean success=intent.getBooleanExtra("flag",true);
            if(success)
            {
                Toast.makeText(context,"You will get your code soon...", Toast.LENGTH_SHORT).show();
                Intent finalIntent=new Intent(context, UserPage.class);
                finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finalIntent.putExtra("userName",userName);
                finalIntent.putExtra("memberType",memberType);
                finalIntent.putExtra("balance", updatedBalance(amount,balance));
                startActivity(finalIntent);
                finish();
            }
            else {
                if("2".equals(statusCode)){
                    if(dealsOnlineDialog!=null&&dealsOnlineDialog.isShowing())
                        dealsOnlineDialog.dismiss();
                    // The requery uses the transaction id and amount from the launch intent, not
                    // values from the reply.
                    showRequeryAlert(userName,txnId,amount);
                }else {
                    if(dealsOnlineDialog!=null&&dealsOnlineDialog.isShowing())
                        dealsOnlineDialog.dismiss();
                    String status=intent.getStringExtra("status");
                    rechargeDialogBox(status,true);
                }
            }
        }
    }
    private void unRegisterOtpSubmitReceiver() {
        try{
            unregisterReceiver(otpSubmitReceiver);
        }catch(Exception e){

        }
    }
    @Override
    public void onDestroy() {
        // All three result receivers and the SMS receiver are removed and the countdown is
        // cancelled, so no callback reaches the finished activity; each helper tolerates a
        // receiver that was never registered.
        super.onDestroy();
        unRegisterReadOTPReceiver();
        unRegisterOtpSubmitReceiver();
        unRegisterRequeryBroadCastReceiver();
        if(reQueryHandler!=null)
            reQueryHandler.cancel();
    }
    /**
     * Parser for the second sender: it splits the whole body on single spaces and takes the last
     * token that parses as a number. For "Your deal OTP is 4821" the scan starts at "4821" and
     * puts it in the field. A body with no numeric token leaves the field unchanged.
     */
    private class ReadOTPTextThread1  extends Thread{
        private String msg;
        public ReadOTPTextThread1(String msg){
            this.msg=msg;
        }
        @Override
        public void run() {
            try {
                String[] strings=msg.split(" ");
                for(int i=strings.length-1;i>=0;i--){
                    String otpNumber=strings[i].trim();
                    if(isNumeric(otpNumber)){
                        setOTPText(otpNumber);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows a failed resend: a titled dialog containing the server's status or raw response,
     * closed by OK.
     */
    private void failedRegistration(String responseError) {
        final Dialog customDialog=new Dialog(this);
        customDialog.setTitle("Verification Failed");
        customDialog.setContentView(R.layout.custom_dialog);
        TextView dialogTextView=(TextView)customDialog.findViewById(R.id.dialogTextView);
        Button okButton=(Button)customDialog.findViewById(R.id.ok);
        okButton.setText("Ok");
        dialogTextView.setText(responseError);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
    /**
     * Shows the otp_alert string in an untitled dialog when the screen opens; OK only closes it.
     */
    private void displayOTPAlert() {
        final Dialog customDialog=new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog);
        TextView dialogTextView=(TextView)customDialog.findViewById(R.id.dialogTextView);
        Button okButton=(Button)customDialog.findViewById(R.id.ok);
        okButton.setText("Ok");
        dialogTextView.setText(getString(R.string.otp_alert));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
}
