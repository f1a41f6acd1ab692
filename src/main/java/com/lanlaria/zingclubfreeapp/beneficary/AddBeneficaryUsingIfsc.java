/*
 * A form that collects a beneficiary's bank details and posts them to a server, either to add a
 * new beneficiary or to update an existing one. The "editstatus" extra decides the path: when it
 * is present, submit runs EditBeneficaryIfsc with the beneficiary id, otherwise AddBeneficaryIfsc
 * with the typed name. Each task does the HTTP POST and reads the reply in doInBackground, then
 * dismisses its progress dialog on the UI thread. It then hands the text to processResponse or
 * processEditResponse, which read the JSON STATUSCODE. Code "0" moves to the next screen, and any
 * other result shows a message in a dialog.
 */
package com.lanlaria.zingclubfreeapp.beneficary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.ConnectionDetector;
import com.lanlaria.zingclubfreeapp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddBeneficaryUsingIfsc extends Activity {
    private EditText nameEditText;
    private EditText bankNameEditText;
    private EditText branchNameEditText;
    private EditText accountNumberEditText;
    private EditText ifscCodeEditText;
    private EditText cityEditText;
    private EditText stateEditText;
    private Button submit;
    /**
     * Holds this Activity so the anonymous click listener and the inner tasks can build dialogs
     * and intents.
     */
    private Context context;
    private String name;
    private String bankName;
    private String branchName;
    private String accountNumber;
    private String ifscCode;
    private String city;
    private String state;
    /**
     * Comes from the "userName" extra and is sent as the user number only on the add path.
     */
    private String mobileNumber;
    /**
     * Comes from the "mobile" extra and is sent as the user number only on the edit path, so the
     * two paths can send different values.
     */
    private String userMobileNo;
    private String editName;
    private String editBankName;
    private String editBranchName;
    private String editIfscCode;
    private String editAccountNumber;
    private String editCity;
    private String editState;
    /**
     * Only tested for null: any non-null value, even an empty string, selects the edit request.
     */
    private String editStatus;
    /**
     * Sent as beneficiary_id on the edit path, where it takes the place of the name.
     */
    private String editBenefId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_beneficary_ifsc);
        nameEditText = (EditText) findViewById(R.id.name);
        bankNameEditText = (EditText) findViewById(R.id.bankName);
        branchNameEditText = (EditText) findViewById(R.id.branchName);
        accountNumberEditText = (EditText) findViewById(R.id.accNo);
        ifscCodeEditText = (EditText) findViewById(R.id.ifscCode);
        cityEditText = (EditText) findViewById(R.id.city);
        stateEditText = (EditText) findViewById(R.id.state);
        submit = (Button) findViewById(R.id.submit);
        context = this;
        // getStringExtra returns null for an absent key. The checks below turn each null into an
        // empty field, so a plain add screen starts blank.
        try {
            mobileNumber = getIntent().getStringExtra("userName");
            editName=getIntent().getStringExtra("name");
            editBankName = getIntent().getStringExtra("bankname");
            editBranchName = getIntent().getStringExtra("branchname");
            editIfscCode = getIntent().getStringExtra("ifsccode");
            editAccountNumber=getIntent().getStringExtra("accno");
            editCity = getIntent().getStringExtra("city");
            editState = getIntent().getStringExtra("state");
            userMobileNo=getIntent().getStringExtra("mobile");
            editBenefId=getIntent().getStringExtra("benId");
            editStatus=getIntent().getStringExtra("editstatus");
        }catch (Exception e){

        }
        // A prefilled name is locked because the edit request never sends a name, so changing it
        // would have no effect on the server.
        if(editName!=null){
            nameEditText.setText(editName);
            nameEditText.setEnabled(false);
        }else {
            nameEditText.setText("");
        }
        if(editBankName!=null){
            bankNameEditText.setText(editBankName);
        }else {
            bankNameEditText.setText("");
        }
        if(editBranchName!=null){
            branchNameEditText.setText(editBranchName);
        }else {
            branchNameEditText.setText("");
        }
        if(editIfscCode!=null){
            ifscCodeEditText.setText(editIfscCode);
        }else {
            ifscCodeEditText.setText("");
        }
        if(editAccountNumber!=null){
            accountNumberEditText.setText(editAccountNumber);
        }else {
            accountNumberEditText.setText("");
        }
        if(editCity!=null){
            cityEditText.setText(editCity);
        }else {
            cityEditText.setText("");
        }
        if (editState!=null) {
            stateEditText.setText(editState);
        }else
        {
            stateEditText.setText("");
        }
        // Field values are read again at each click, after the connectivity check, so edits made
        // after a failed attempt are picked up.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isInternet()){
                    name=nameEditText.getText().toString();
                    bankName=bankNameEditText.getText().toString();
                    branchName=branchNameEditText.getText().toString();
                    accountNumber=accountNumberEditText.getText().toString();
                    ifscCode=ifscCodeEditText.getText().toString();
                    city=cityEditText.getText().toString();
                    state=stateEditText.getText().toString();
                    // Only empty text is rejected. A field holding just spaces passes and is sent
                    // as typed.
                    if(name.length()<=0||bankName.length()<=0||branchName.length()<=0||accountNumber.length()<=0||ifscCode.length()<=0||city.length()<=0||state.length()<=0){
                        Toast.makeText(context,"Please fill all empty fields",Toast.LENGTH_SHORT).show();
                    }else {
                        if(editStatus!=null){
                            // Both arrays hold eight entries in the order doInBackground reads
                            // them. Index 1 is the beneficiary id here and the name on the add
                            // path.
                            String[] contents={userMobileNo,editBenefId,bankName,branchName,accountNumber,ifscCode,city,state};
                            (new EditBeneficaryIfsc()).execute(contents);
                        }else {
                            String[] contents={mobileNumber,name,bankName,branchName,accountNumber,ifscCode,city,state};
                            (new AddBeneficaryIfsc()).execute(contents);
                        }
                    }
                }else {
                    displayNoInternetError();
                }
            }
        });
    }

    /**
     * Adds a beneficiary. userNumber carries params[0] from the background thread to
     * onPostExecute, so the next screen gets the number that was actually sent.
     */
    public class AddBeneficaryIfsc extends AsyncTask<String, Void, String> {
        ProgressDialog beneficaryProgressDialog;
        String userNumber;

        @Override
        protected void onPreExecute() {
            beneficaryProgressDialog = new ProgressDialog(context);
            beneficaryProgressDialog.setMessage("Adding Beneficiary...");
            // Not cancelable, so the user cannot leave the dialog and submit again while the
            // request is running.
            beneficaryProgressDialog.setCancelable(false);
            beneficaryProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;
            String loginUrl = "https://api.example/icashcard/add_beneficiary_ifsc.php";
            String result = null;
            userNumber = params[0];
            String beneficaryName = params[1];
            String bankName = params[2];
            String branchName = params[3];
            String accountNumber = params[4];
            String ifsc = params[5];
            String city=params[6];
            String state=params[7];
            System.out.println("beneficary registration"+userNumber+beneficaryName+bankName+branchName+accountNumber+ifsc+city+state);
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(loginUrl);
                // The capacity of 6 is only an initial size. The list grows to hold the eight
                // pairs added below.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair("user_mobileno", userNumber));
                nameValuePairs.add(new BasicNameValuePair("beneficiary_name", beneficaryName));
                nameValuePairs.add(new BasicNameValuePair("bank_name", bankName));
                nameValuePairs.add(new BasicNameValuePair("branch_name", branchName));
                nameValuePairs.add(new BasicNameValuePair("account_no", accountNumber));
                nameValuePairs.add(new BasicNameValuePair("ifsc", ifsc));
                nameValuePairs.add(new BasicNameValuePair("city", city));
                nameValuePairs.add(new BasicNameValuePair("state", state));
                // The pairs are sent URL-encoded as an application/x-www-form-urlencoded body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            } catch (Exception e) {
                // If the request fails, is stays null. Reading it below then throws, and result
                // becomes the fixed fallback message.
                Log.e("log_tag", "Error in http connection " + e.toString());
            }
            //convert response to string
            try {
                // Decoded as ISO-8859-1 with an 8-character buffer, and each line is re-terminated
                // with a newline.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                    System.out.println("response line:" + line);
                }
                is.close();
                result = sb.toString();
                System.out.println("result has been generated:"+ result);
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
                // closeQuietly handles the case where the stream was opened but reading failed
                // partway.
                result = "Unable to get the response from server";
                closeQuietly(is);
            }

            // result is assigned on both the success and the failure branch, so trim runs on a
            // non-null string.
            return result.trim();
        }

        @Override
        protected void onPostExecute(String result) {
            if (beneficaryProgressDialog != null) {
                beneficaryProgressDialog.dismiss();
            }
            // Runs on the UI thread, so processResponse can start activities and show dialogs
            // directly.
            processResponse(result,userNumber);
        }
    }


    /**
     * Success needs a JSON object whose STATUSCODE reads as "0" and which has a BENEID. Any other
     * code shows the STATUS text. A reply that is not JSON, or has no STATUSCODE, is shown raw.
     * For example, "Unable to get the response from server" fails to parse and appears as it is.
     */
    private void processResponse(String response,String mobileNum){
        System.out.println("response:"+response+"::"+mobileNum);
        if(response!=null){
            try {
                JSONObject jsonObject=new JSONObject(response);
                if(jsonObject.has("STATUSCODE")){
                    // getString coerces values, so both a numeric 0 and the string "0" match here.
                    if(jsonObject.getString("STATUSCODE").equals("0")){
                        // If BENEID is absent, getString throws, and the catch below shows the
                        // whole raw response instead.
                        String beneficiaryId=jsonObject.getString("BENEID");
                        System.out.println("status code is 00 and if condition");
                        Intent intent=new Intent(context,BeneficiaryOTPCreation.class);
                        // CLEAR_TASK together with NEW_TASK empties the current task, so Back
                        // cannot return to this form after a successful add.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("number",mobileNum);
                        intent.putExtra("beneid",beneficiaryId);
                        startActivity(intent);
                        finish();
                    }else if(jsonObject.getString("STATUSCODE").equals("20")){
                        String statusResponse = jsonObject.getString("STATUS");
                        showLoginException(statusResponse);
                    }
                    else {
                        System.out.println("else first");
                        String statusResponse=jsonObject.getString("STATUS");
                        showLoginException(statusResponse);
                    }
                }else {
                    System.out.println("else second");
                    showLoginException(response);
                }

            }catch (Exception e){
                System.out.println("else third");
                e.printStackTrace();
                showLoginException(response);
            }
        }else {
            // This fallback is used only when a null response is passed in.
            showLoginException("Unable to login");
        }
    }

    /**
     * Shows the given text in a title-less dialog with an Ok button that only dismisses it. The
     * user stays on the form and can correct and resubmit.
     */
    private void showLoginException(String responseError) {
        System.out.println("add beneficiary dialog");
        final Dialog customDialog = new Dialog(this);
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
     * Mirrors AddBeneficaryIfsc but posts to the edit endpoint, sends beneficiary_id in place of
     * beneficiary_name, and reports to processEditResponse.
     */
    public class EditBeneficaryIfsc extends AsyncTask<String, Void, String> {
        ProgressDialog beneficaryProgressDialog;
        String userNo;

        @Override
        protected void onPreExecute() {
            beneficaryProgressDialog = new ProgressDialog(context);
            beneficaryProgressDialog.setMessage("Updating Beneficiary...");
            beneficaryProgressDialog.setCancelable(false);
            beneficaryProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;
            String loginUrl = "https://api.example/icashcard/beneficiary_edit_ifsc.php";
            String result = null;
            // The first element is userMobileNo from the "mobile" extra, not the "userName" number
            // used when adding.
            userNo = params[0];
            String benId = params[1];
            String bankName = params[2];
            String branchName = params[3];
            String accountNumber = params[4];
            String ifsc = params[5];
            String city=params[6];
            String state=params[7];
            System.out.println("beneficary registration" + userNo + benId + bankName + branchName + accountNumber + ifsc + city + state);
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(loginUrl);
                // The initial capacity of 6 is exceeded by the eight pairs below, and the list
                // grows to fit.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair("user_mobileno", userNo));
                nameValuePairs.add(new BasicNameValuePair("beneficiary_id", benId));
                nameValuePairs.add(new BasicNameValuePair("bank_name", bankName));
                nameValuePairs.add(new BasicNameValuePair("branch_name", branchName));
                nameValuePairs.add(new BasicNameValuePair("account_no", accountNumber));
                nameValuePairs.add(new BasicNameValuePair("ifsc", ifsc));
                nameValuePairs.add(new BasicNameValuePair("city", city));
                nameValuePairs.add(new BasicNameValuePair("state", state));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            } catch (Exception e) {
                // A failed request leaves is null, so the read below throws, and the fallback
                // message is returned.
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
                System.out.println("result has been generated:"+ result);
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
                result = "Unable to get the response from server";
                closeQuietly(is);
            }

            return result.trim();
        }

        @Override
        protected void onPostExecute(String result) {
            if (beneficaryProgressDialog != null) {
                beneficaryProgressDialog.dismiss();
            }
            // Runs on the UI thread after the dialog is dismissed, so processEditResponse can
            // navigate or show a dialog.
            processEditResponse(result,userNo);
        }
    }

    /**
     * Same parsing rules as processResponse, but success needs no BENEID. It goes back to
     * BeneficiaryTabActivity with only the number and clears the task.
     */
    private void processEditResponse(String response,String mobileNum){
        System.out.println("response:"+response+"::"+mobileNum);
        if(response!=null){
            try {
                JSONObject jsonObject=new JSONObject(response);
                if(jsonObject.has("STATUSCODE")){
                    if(jsonObject.getString("STATUSCODE").equals("0")){
                        System.out.println("status code is 00 and if condition");
                        // On success only "number" is passed on, unlike the add path, which also
                        // passes the new beneficiary id.
                        Intent intent=new Intent(context,BeneficiaryTabActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("number",mobileNum);
                        startActivity(intent);
                        finish();
                    }else if(jsonObject.getString("STATUSCODE").equals("20")){
                        String statusResponse = jsonObject.getString("STATUS");
                        editException(statusResponse);
                    }
                    else {
                        System.out.println("else first");
                        String statusResponse=jsonObject.getString("STATUS");
                        editException(statusResponse);
                    }
                }else {
                    System.out.println("else second");
                    editException(response);
                }

            }catch (Exception e){
                System.out.println("else third");
                e.printStackTrace();
                editException(response);
            }
        }else {
            editException("Unable to edit beneficiary");
        }
    }

    /**
     * Same dialog as showLoginException, kept separate for the edit path's failure messages.
     */
    private void editException(String responseError) {
        System.out.println("add beneficiary dialog");
        final Dialog customDialog = new Dialog(this);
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
     * Closes the stream if there is one and ignores any error from close, so error handling never
     * throws a second time.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * method to check device internet connection
     * */
    private boolean isInternet() {
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }

    /**
     * Shows the no_internet_error string resource in the shared custom_dialog layout, and the
     * submit is skipped for that click.
     */
    private void displayNoInternetError(){
        final Dialog customDialog = new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(com.lanlaria.zingclubfreeapp.R.layout.custom_dialog);

        TextView dialogTextView = (TextView) customDialog.findViewById(com.lanlaria.zingclubfreeapp.R.id.dialogTextView);
        Button okButton = (Button) customDialog.findViewById(com.lanlaria.zingclubfreeapp.R.id.ok);

        okButton.setText("Ok");
        dialogTextView.setText(getString(com.lanlaria.zingclubfreeapp.R.string.no_internet_error));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

}
