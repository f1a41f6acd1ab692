/*
 * Runs an OTP check that confirms removal of a beneficiary: it reads its inputs from the launching
 * intent, watches incoming SMS to fill in the code, and posts the entered code to a remote
 * endpoint. Submit runs VerificationSubmit, which posts the mobile number, the OTP and the
 * beneficiary id as form fields, reads STATUSCODE from the JSON reply, and on "0" opens
 * BeneficiaryTabActivity and finishes. Resend runs VerificationResend against a second endpoint
 * and reports the outcome as a toast or a dialog. The isLogging flag is set before leaving on
 * success, and onPause reads it to decide whether to force the connection down when the screen was
 * opened with connect_internet. A second chain (FetchCustomerId, processCustomerId,
 * registrationSuccess, fetchMemberTypeReceiver) saves credentials to shared preferences, starts
 * StoreSignUpInZing and waits for a member-type broadcast before it navigates.
 */
package com.lanlaria.zingclubfreeapp.beneficary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Base64;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RemoveBeneficiaryOTP extends Activity {

    private TextView phoneNumberText;
    private EditText otpEditText;
    private Button resendButton;
    private Button submitButton;
    private String userName;
    private String otp;
    /**
     * Registered in onCreate and unregistered and cleared in onDestroy, so SMS auto-fill works for
     * the whole life of the activity.
     */
    private ReadOTPReceiver readOTPReceiver;
    Context context;
    private String email;
    private String gUId;
    private String passWord;
    private String tPin;
    /**
     * Comes from the "connect_internet" extra; when it is true, onPause forces a disconnect unless
     * isLogging has been set.
     */
    private boolean connectInternet = false;
    /**
     * Set to true just before a successful navigation away, because onPause also runs when this
     * activity is left for the next screen and would otherwise drop the connection.
     */
    private boolean isLogging = false;
    /**
     * Taken from the "beneid" extra and sent as beneficiary_id with each submit.
     */
    private String beneficiaryID;
    private String CPId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.otp_verification);
        context = this;
        // The informational dialog is shown before the views are bound; it is independent of them
        // and only dismisses itself.
        displayOTPAlert();
        connectInternet = getIntent().getBooleanExtra("connect_internet", false);
        if (connectInternet)
            Toast.makeText(context, "Please don't close screen , OTP will be generated automatically", Toast.LENGTH_LONG).show();
        phoneNumberText = (TextView) findViewById(R.id.phonenumber);
        otpEditText = (EditText) findViewById(R.id.otp);
        resendButton = (Button) findViewById(R.id.resend);
        submitButton = (Button) findViewById(R.id.submit);
        Intent intent = getIntent();
        userName = intent.getStringExtra("number");
        beneficiaryID = intent.getStringExtra("beneid");

        System.out.println("user name" + userName);
        if (userName != null)
            phoneNumberText.setText(userName);
        otp = intent.getStringExtra("otp");
        email = intent.getStringExtra("email");
        gUId = intent.getStringExtra("guid");
        tPin = intent.getStringExtra("tPin");
        passWord = intent.getStringExtra("password");
        // The SMS receiver is registered only after otpEditText is bound, because a matching
        // message ends in setOTPText, which writes to that field.
        registerReceiverToReadOTP();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so either a typed code or an auto-filled one is
                // sent; an empty field is posted as an empty string.
                String enterdOtp = otpEditText.getText().toString();
                new VerificationSubmit().execute(userName, enterdOtp, beneficiaryID);
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("resend Button click" + userName);
                new VerificationResend().execute(userName);
            }
        });
    }


    /**
     * Expects a shape like {"result":{"customerId":...}}; a customerId wins over an exception
     * entry, and any other shape shows "Unable to register". A null response does nothing at all,
     * and JSON parse errors propagate to FetchCustomerId.onPostExecute, which turns them into the
     * same failure dialog.
     */
    private void processCustomerId(String response) throws Exception {
        if (response != null) {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("result")) {
                JSONObject resultJsonObject = jsonObject.getJSONObject("result");
                if (resultJsonObject.has("customerId")) {
                    String customerId = resultJsonObject.getString("customerId");
                    registrationSuccess(customerId);
                } else if (resultJsonObject.has("exception")) {
                    failedRegistration(resultJsonObject.getString("exception"));
                } else {
                    failedRegistration("Unable to register");
                }
            } else {
                failedRegistration("Unable to register");
            }
        }
    }

    private void registerReceiverToReadOTP() {
        System.out.println("inside registerReceiverOtp");
        readOTPReceiver = new ReadOTPReceiver();
        // The receiver is registered at runtime for the SMS_RECEIVED action, so it hears messages
        // only between onCreate and onDestroy.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(readOTPReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped once isLogging is true, so a successful hand-off to the next screen keeps the
        // connection up.
        if (connectInternet && !isLogging) {
            InternetClass internetClass = new InternetClass();
            internetClass.disconnectInternetForce(context);
        }
    }

    /**
     * Rebuilds a multipart SMS by concatenating the body of each PDU in order, and takes the
     * sender from the first part. Two sender and keyword pairs from string resources choose the
     * parser: the first pair uses ReadOTPTextThread and the second uses ReadOTPTextThread1. The
     * sender is matched as a substring, and the keyword is matched as a case-insensitive substring
     * of the body.
     */
    private class ReadOTPReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("inside ReadOTPReceiver");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] smsMsg = new SmsMessage[pdus.length];
                for (int i = 0; i < smsMsg.length; i++) {
                    smsMsg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                // All parts of one multipart message share a sender, so the first part is enough.
                String sendnum = smsMsg[0].getDisplayOriginatingAddress().toString();
                StringBuilder msgBuilder = new StringBuilder();
                for (SmsMessage part : smsMsg) {
                    msgBuilder.append(part.getMessageBody());
                }
                String msgbody = msgBuilder.toString();
                // The first pair is checked first, so a sender that contains both resource numbers
                // always goes to ReadOTPTextThread.
                if (sendnum.contains(getString(R.string.otp_number))) {
                    if (msgbody.toLowerCase().contains(getString(R.string.otp_text).toLowerCase())) {
                        System.out.println("otp tesxt");
                        ReadOTPTextThread readOTPTextThread = new ReadOTPTextThread(msgbody);
                        // The Thread subclass is wrapped in a plain Thread only to run its run()
                        // off the main thread; the parsed result is posted back through
                        // setOTPText.
                        Thread thread = new Thread(readOTPTextThread);
                        thread.start();
                    } else {
                        System.out.println("not an otp text");
                    }
                } else if (sendnum.contains(getString(R.string.otp_number1))) {
                    if (msgbody.toLowerCase().contains(getString(R.string.otp_text1).toLowerCase())) {
                        System.out.println("otp tesxt");
                        ReadOTPTextThread1 readOTPTextThread1 = new ReadOTPTextThread1(msgbody);
                        Thread thread = new Thread(readOTPTextThread1);
                        thread.start();
                    } else {
                        System.out.println("not an otp text");
                    }
                } else {
                    System.out.println("number:" + sendnum + ",string number:" + getString(R.string.otp_number));
                }
            }
        }
    }

    private class ReadOTPTextThread extends Thread {
        private String msg;

        public ReadOTPTextThread(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            try {
                // Keeps only the text before the first period, splits it on single spaces, and
                // scans from the end for the last token that isNumeric accepts. For example, "Your
                // code is 482913. Do not share" becomes "Your code is 482913", and the scan stops
                // at 482913. If no token qualifies, the field is left unchanged.
                String otpPart = msg.split("\\.")[0].trim();
                System.out.println("otp part is:" + otpPart);
                String[] otpParts = otpPart.split(" ");
                for (int i = otpParts.length - 1; i >= 0; i--) {
                    String otpNumber = otpParts[i].trim();
                    if (isNumeric(otpNumber)) {
                        setOTPText(otpNumber);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ReadOTPTextThread1 extends Thread {
        private String msg;

        public ReadOTPTextThread1(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            try {
                // Unlike the first parser, nothing is cut at a period; the whole body is split on
                // spaces and the last numeric token wins. For example, "123456 is your OTP" is
                // scanned as OTP, your, is, and then 123456, which is used.
                String[] msgParts = msg.split(" ");
                for (int i = msgParts.length - 1; i >= 0; i--) {
                    String otpNumber = msgParts[i].trim();
                    if (isNumeric(otpNumber)) {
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
     * Uses Double.parseDouble, so besides plain digits it also accepts signs, decimals and
     * exponent forms such as "-5", "12.5" or "1e3", and it trims surrounding whitespace.
     */
    private boolean isNumeric(String value) {
        boolean parsed = false;
        try {
            Double.parseDouble(value);
            parsed = true;
        } catch (NumberFormatException nfe) {
        }
        return parsed;
    }

    /**
     * Called from the parser threads; views may be changed only on the UI thread, so the update is
     * posted with runOnUiThread.
     */
    private void setOTPText(final String otpText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otpEditText.setText(otpText);
            }
        });
    }

    /**
     * Uses the shared custom_dialog layout without a title bar and shows the otp_alert string; OK
     * only dismisses the dialog.
     */
    private void displayOTPAlert() {
        final Dialog customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog);
        TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
        Button okButton = (Button) customDialog.findViewById(R.id.ok);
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

    private String getSpecialDate() {
        // The pattern gives year-month-day with zero-padded month and day, taken from the device's
        // default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        return currentDateandTime;
    }

    /**
     * Parameters are positional: the mobile number, the entered OTP and the beneficiary id. The
     * number is kept in userNumber so that onPostExecute can pass it on to the next screen.
     */
    private class VerificationSubmit extends AsyncTask<String, Void, String> {
        ProgressDialog signUpDialog;
        String userNumber;

        @Override
        protected void onPreExecute() {
            signUpDialog = new ProgressDialog(context);
            signUpDialog.setTitle("Beneficiary OTP Verification...");
            signUpDialog.setMessage("Verifying...");
            // The dialog cannot be cancelled, which blocks further taps until onPostExecute
            // dismisses it.
            signUpDialog.setCancelable(false);
            signUpDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            InputStream is = null;
            String result;

            //http post

            String loginUrl = "https://api.example/icashcard/beneficiary_remove_otp.php";
            userNumber = params[0];
            String verifyOtp = params[1];
            String beneID = params[2];
            try
            {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(loginUrl);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair("user_mobileno", userNumber));
                nameValuePairs.add(new BasicNameValuePair("otp", verifyOtp));
                nameValuePairs.add(new BasicNameValuePair("beneficiary_id", beneID));
                // The status type is a fixed "10", sent with every removal request.
                nameValuePairs.add(new BasicNameValuePair("bene_status_type", "10"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // If any step of the request throws, "is" stays null; the read below then fails,
                // and the result becomes the "Unable to get the response from server" text.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
            }
            //convert response to string
            try {
                // The body is decoded as ISO-8859-1 and read line by line, with "\n" appended to
                // each line; the trim at the return removes the trailing newline.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                    System.out.println("response line:" + line);
                }
                is.close();
                result = sb.toString();
                System.out.println("result has been generated otp:" + result);
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
                result = "Unable to get the response from server";
            } finally {
                // Closes the stream again here to cover the path where reading threw before the
                // close in the try block.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
            return result.trim();
        }

        @Override
        protected void onPostExecute(String result) {
            if (signUpDialog != null) signUpDialog.dismiss();

            // Runs on the UI thread, so it can start activities and show dialogs directly.
            checkOTPVerificationStatus(result.trim(), userNumber);
        }

        /**
         * A JSON reply with STATUSCODE "0" leads to BeneficiaryTabActivity. Any other code shows
         * the STATUS text. A reply without STATUSCODE, or one that is not JSON at all (such as the
         * fallback text), is shown raw in a dialog. org.json's getString turns a numeric 0 into
         * "0", so both forms match.
         */
        private void checkOTPVerificationStatus(String response, String mobileNo) {
            System.out.println("response:" + response + "::");

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("STATUSCODE")) {
                        if (jsonObject.getString("STATUSCODE").equals("0")) {
                            System.out.println("status code is 0");
                            // Set before startActivity and finish so that the onPause triggered by
                            // leaving does not force a disconnect.
                            isLogging = true;
                            Intent intent = new Intent(context, BeneficiaryTabActivity.class);
                            // CLEAR_TASK combined with NEW_TASK starts the tab screen in a fresh
                            // task, so Back does not return to this OTP screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("userName", mobileNo);
                            startActivity(intent);
                            finish();
                        } else {
                            // If STATUS is missing, getString throws, and the catch below shows
                            // the raw response instead.
                            String statusResponse = jsonObject.getString("STATUS");
                            System.out.println("beneficary otp status" + statusResponse);
                            showLoginException(statusResponse);
                        }
                    } else {
                        isLogging = false;
                        showLoginException(response);

                    }
                } catch (Exception e) {
                    isLogging = false;
                    showLoginException(response);
                }
            } else {
                isLogging = false;
                showLoginException("Unable to login");

            }
        }

        /**
         * Same dialog layout as displayOTPAlert, but with the server's message as its text.
         */
        private void showLoginException(String responseError) {
            final Dialog customDialog = new Dialog(RemoveBeneficiaryOTP.this);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.custom_dialog);
            TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
            Button okButton = (Button) customDialog.findViewById(R.id.ok);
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
         * Only the exact text "Success" counts as success; it saves the session user name, sets
         * isLogging, finishes, and opens UserPage with isFirstTime set to true and the
         * connect_internet flag passed along. Calling finish first does not stop the rest of the
         * method, so the new activity still starts. Any other text goes to failedRegistration.
         */
        private void checkSuccessStatus(String result) {
            if (result.equals("Success")) {
                SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name), MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(getString(R.string.user_session_name), userName);
                editor.commit();
                isLogging = true;
                finish();
                Intent intent = new Intent(context, UserPage.class);
                intent.putExtra("userName", userName);
                intent.putExtra("isFirstTime", true);
                intent.putExtra("connect_internet", connectInternet);
                startActivity(intent);
            } else {
                failedRegistration(result);
            }
        }
    }


    private void displayToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void failedRegistration(String responseError) {
        // Unlike the other dialogs, this one keeps a title bar with "Verification Failed"; both
        // the resend path and the registration path use it.
        final Dialog customDialog = new Dialog(RemoveBeneficiaryOTP.this);
        customDialog.setTitle("Verification Failed");
        customDialog.setContentView(R.layout.custom_dialog);
        TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
        Button okButton = (Button) customDialog.findViewById(R.id.ok);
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
     * The posted number comes from the outer userName field, while the parameter is only stored
     * and logged; the resend click handler passes that same field, so the two values match.
     */
    private class VerificationResend extends AsyncTask<String, Void, String> {
        ProgressDialog signUpDialog;
        private String mobileNum;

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
            String result;
            //http post

            String loginUrl = "https://api.example/icashcard/beneficiary_resend_otp.php";
            mobileNum = params[0];
            System.out.println("mobile number for resent otp" + mobileNum);
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(loginUrl);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair("user_mobileno", userName));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
            }
            //convert response to string
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                    System.out.println("response line:" + line);
                }
                is.close();
                result = sb.toString();
                System.out.println("result has been generated otp:" + result);
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
                result = "Unable to get the response from server";
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
            return result.trim();
        }


        @Override
        protected void onPostExecute(String result) {
            if (signUpDialog != null) signUpDialog.dismiss();
            checkResentStatus(result);
        }

        /**
         * STATUSCODE "0" shows a success toast, another code shows STATUS in the failure dialog,
         * and anything without STATUSCODE or not parseable as JSON is shown raw.
         */
        private void checkResentStatus(String result) {
            System.out.println("response:" + result + "::");
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("STATUSCODE")) {
                        if (jsonObject.getString("STATUSCODE").equals("0")) {
                            displayToast("OTP has been sent successfully");
                        } else {
                            String reason = jsonObject.getString("STATUS");
                            failedRegistration(reason);
                            System.out.println("status code something else");
                        }
                    } else {
                        failedRegistration(result);
                    }
                } catch (Exception e) {
                    failedRegistration(result);
                }
            } else {
                failedRegistration(result);

            }
        }
    }

    /**
     * Posts a JSON body with a Basic Authorization header built from the two local credentials,
     * joined as user:password and Base64-encoded with NO_WRAP. It returns the raw body, or null if
     * the request threw; processCustomerId ignores a null.
     */
    private class FetchCustomerId extends AsyncTask<String, Void, String> {
        ProgressDialog fetchCustomerIdDialog;

        @Override
        protected void onPreExecute() {
            fetchCustomerIdDialog = new ProgressDialog(context);
            fetchCustomerIdDialog.setMessage("Retrieving customer id..");
            fetchCustomerIdDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String pId = params[0];
            String businessType = "PIGGY";
            String entityType = "CUSTOMER";
            String url = "https://registration.example/registration-manager/register";
            // This local userName shadows the activity field, which is why businessId below reads
            // RemoveBeneficiaryOTP.this.userName explicitly.
            String userName = "YOUR_USERNAME";
            String password = "YOUR_PASSWORD";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            String responseBody = null;
            try {
                String base64EncodedCredentials = "Basic "
                        + Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP);
                httppost.setHeader("Authorization", base64EncodedCredentials);
                httppost.setHeader("Content-Type", "application/json");
                JSONObject obj = new JSONObject();
                obj.put("pid", pId);
                obj.put("specialDate", getSpecialDate());
                obj.put("yapCode", tPin);
                obj.put("businessType", businessType);
                // The country prefix "+91" is put in front of the stored mobile number.
                obj.put("businessId", "+91" + RemoveBeneficiaryOTP.this.userName);
                obj.put("entityType", entityType);
                httppost.setEntity(new StringEntity(obj.toString(), "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                responseBody = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String response) {
            if (fetchCustomerIdDialog != null) fetchCustomerIdDialog.dismiss();
            System.out.println("response:" + response);
            try {
                processCustomerId(response);
            } catch (Exception e) {
                failedRegistration("Unable to register");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The member-type receiver is registered only inside fetchMemberTypeReceiver, so
            // unregisterReceiver may throw for one that was never registered; the empty catch
            // absorbs that. After this runs, a member-type broadcast is no longer received.
            unregisterReceiver(fetchMemberTypeReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and the reset stop a second unregister of the SMS receiver.
        if (readOTPReceiver != null) {
            unregisterReceiver(readOTPReceiver);
            readOTPReceiver = null;
        }
    }

    /**
     * commit() writes synchronously, so the user name, password, tPin and customer id are stored
     * before the service that relies on the sign-up is started.
     */
    private void registrationSuccess(String customerId) {
        SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(getString(R.string.user_session_name), userName);
        editor.putString(getString(R.string.user_name), userName);
        editor.putString(getString(R.string.user_password), passWord);
        editor.putString(getString(R.string.tPin), tPin);
        editor.putString(getString(R.string.customer_id), customerId);
        editor.commit();
        fetchMemberTypeReceiver(customerId);
    }

    /**
     * This action is both the receiver's filter action and the value passed to the service as
     * fetch_intent_action, so a broadcast sent with it reaches FetchMemberTypeReceiver.
     */
    final String FETCH_INTENT_ACTION = "com.lanlaria.zingclubfreeapp.OTPCreationClass.FetchMemberTypeReceiver";
    private FetchMemberTypeReceiver fetchMemberTypeReceiver;

    private void fetchMemberTypeReceiver(String customerId) {
        //to fetch member type
        IntentFilter intentFilter = new IntentFilter(FETCH_INTENT_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        fetchMemberTypeReceiver = new FetchMemberTypeReceiver();
        // The receiver is registered before startService, so a reply cannot arrive before anything
        // is listening for it.
        registerReceiver(fetchMemberTypeReceiver, intentFilter);

        Intent fetchMemTypeIntent = new Intent(context, StoreSignUpInZing.class);
        fetchMemTypeIntent.putExtra("fetch_intent_action", FETCH_INTENT_ACTION);
        fetchMemTypeIntent.putExtra("mobileNumber", this.userName);
        fetchMemTypeIntent.putExtra("email", email);
        fetchMemTypeIntent.putExtra("passWord", passWord);
        fetchMemTypeIntent.putExtra("customerId", customerId);
        fetchMemTypeIntent.putExtra("guid", gUId);
        startService(fetchMemTypeIntent);
    }

    /**
     * Stores memType even when it is null; in SharedPreferences, putString with null removes the
     * key. isLogging is set in either case, but navigation to BeneficiaryTabActivity and finish
     * happen only when a member type arrived.
     */
    public class FetchMemberTypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context con, Intent intent) {
            String memberType = intent.getStringExtra("memType");
            SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(getString(R.string.member_type), memberType);
            editor.commit();
            isLogging = true;
            if (memberType != null) {
                Intent userPageIntent = new Intent(context, BeneficiaryTabActivity.class);
                userPageIntent.putExtra("userName", userName);
                startActivity(userPageIntent);
                finish();

            }
        }
    }
}
