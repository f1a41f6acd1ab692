/*
 * Registers a new beneficiary by MMID, or updates an existing one, by posting the entered name,
 * MMID and MMID mobile number to a server. onCreate reads the intent extras, prefills the fields
 * (and locks the name when one is supplied), and the submit handler starts AddBeneficaryMMID when
 * no "editstatus" extra was given, otherwise EditBeneficaryMMID. Each task posts form fields on a
 * background thread, returns the trimmed response body, then on the UI thread hands it to
 * processResponse or processEditResponse. Those parse a JSON STATUSCODE: "0" moves on to the next
 * screen and finishes this one, and anything else shows a dialog. The context field set in
 * onCreate is shared by both tasks and the dialogs.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class AddBeneficaryUsingMMID extends Activity {

	private EditText nameEditText,mmidNoEditText,mmidMobNoEditText;

	/**
	 * name, mmid and mmidMobileNumber are refreshed from the inputs on every submit click.
	 * mobileNumber comes from the "userName" extra and is sent only by the add request.
	 */
	private String  name,mmid,mmidMobileNumber,mobileNumber;
	/**
	 * Values taken from the launching intent. Each is null when its extra is absent. userMobileNo
	 * (extra "userNumber") and editBenefId are sent only by the edit request.
	 */
	private String editName,editMMID,editMMIDMobileNo,editStatus,userMobileNo,editBenefId;
	private Button submit;
	/**
	 * Set in onCreate before any task can be created. Both tasks use it for their ProgressDialog
	 * and for the next-screen Intent.
	 */
	private Context context;
	  public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.add_beneficary_mmid);
		    
		    nameEditText = (EditText)findViewById(R.id.beneficiary_name);
		    mmidNoEditText = (EditText)findViewById(R.id.mmidNo);
		    mmidMobNoEditText = (EditText)findViewById(R.id.mmidMobNo);
		    submit = (Button)findViewById(R.id.submit);
		    context = this;
		    
		    try{
		    	editName=getIntent().getStringExtra("name");
		    	editMMID=getIntent().getStringExtra("mmid");
		    	editMMIDMobileNo=getIntent().getStringExtra("mmidMobile");
		    	userMobileNo=getIntent().getStringExtra("userNumber");
		    	editBenefId=getIntent().getStringExtra("benId");
		    	editStatus = getIntent().getStringExtra("editstatus");
		    	mobileNumber=getIntent().getStringExtra("userName");
		    }catch(Exception ex){
		    	
		    }
		    
		    // The name is locked when prefilled because the edit request sends no name, so changes
		    // to it would be dropped.
		    if(editName != null){
		    	nameEditText.setText(editName);	
		    	nameEditText.setEnabled(false);
		    }else{
		    	nameEditText.setText("");
		    }
		    // A missing extra leaves the field empty, so a new registration starts with blank
		    // inputs.
		    if(editMMID != null){
		    	mmidNoEditText.setText(editMMID);
		    }else{
		    	mmidNoEditText.setText("");
		    }
		    if(editMMIDMobileNo != null){
		    	mmidMobNoEditText.setText(editMMIDMobileNo);
		    }else{
		    	mmidMobNoEditText.setText("");
		    }
		    
		    submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					name = nameEditText.getText().toString();
					mmid = mmidNoEditText.getText().toString();
					mmidMobileNumber = mmidMobNoEditText.getText().toString();
					// All three fields must be non-empty. Whitespace alone passes this check, and
					// nothing further is validated before sending.
					if(name.length() > 0 && mmid.length() > 0 && mmidMobileNumber.length()>0){
						// Only whether "editstatus" is present matters here. Its value is never
						// inspected.
						if(editStatus != null){
							//request to update beneficiary
							String editContents[]={userMobileNo,editBenefId,mmid,mmidMobileNumber};
							// The array order must match the params indices read in
							// EditBeneficaryMMID.doInBackground: user number, beneficiary id,
							// MMID, mobile.
							new EditBeneficaryMMID().execute(editContents);
						}else{
							//new beneficary registration 
							String contents[] = {mobileNumber,name,mmid,mmidMobileNumber};
							// The order must match AddBeneficaryMMID.doInBackground: user number,
							// name, MMID, mobile.
							new AddBeneficaryMMID().execute(contents);
						}
					}else{
						Toast.makeText(context,"Please fill all empty fields", Toast.LENGTH_SHORT).show();
					
					}	
				}
			});
	  }
	  
	  private boolean verifyFields(String accNO){
		  boolean enableBeneficiary = true;
		  //verify accNO
		  if(!(verifyAccNo(accNO))){
			  enableBeneficiary = false;
		  }
		  return enableBeneficiary;
	  }
	  
	  private boolean verifyAccNo(String accountNo){
		  boolean validAccountNumber = false;
		  if(accountNo.length() == 15){
			  validAccountNumber = true;
		  }
		  return validAccountNumber;
	  }
	  
	  /**
	   * Posts a new MMID beneficiary. The caller must pass exactly four strings in the order user
	   * number, name, MMID, mobile.
	   */
	  public class AddBeneficaryMMID extends AsyncTask<String, Void, String>{

			ProgressDialog beneficaryProgressDialog;
			/**
			 * Kept as a field so onPostExecute can forward the same number to processResponse.
			 */
			String userNumber;
			@Override
			protected void onPreExecute() {
				beneficaryProgressDialog = new ProgressDialog(context);
				beneficaryProgressDialog.setMessage("Adding Beneficiary using MMID...");
				// The dialog cannot be dismissed by the user. Only onPostExecute closes it, which
				// keeps the form from being resubmitted while the request runs.
				beneficaryProgressDialog.setCancelable(false);
				beneficaryProgressDialog.show();
			}
			@Override
			protected String doInBackground(String... params) {
				
				InputStream is = null;
				
				String loginUrl = "https://zingclub.example/icashcard/add_beneficiary_mmid.php";
				userNumber = params[0];
				String beneficaryName = params[1];
				String mmidNo = params[2],mmidMobileNumber = params[3];
				System.out.println("beneficary registration with mmid"+userNumber+beneficaryName+mmidNo+mmidMobileNumber);
				//http post
				try{
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(loginUrl);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
					nameValuePairs.add(new BasicNameValuePair("user_mobileno",userNumber));
					
					nameValuePairs.add(new BasicNameValuePair("beneficiary_name",beneficaryName));
					nameValuePairs.add(new BasicNameValuePair("mmid",mmidNo));
					nameValuePairs.add(new BasicNameValuePair("beneficiary_mobile",mmidMobileNumber));
					  
					// The pairs are sent as an application/x-www-form-urlencoded body.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					 HttpEntity entity = response.getEntity();
					 is = entity.getContent();
					 }catch(Exception e){
					     // When the connection fails, is stays null. The read below then throws,
					     // so the result becomes the fallback message rather than an empty string.
					     Log.e("log_tag", "Error in http connection "+e.toString());
					 }
					 //convert response to string
					 String result = "";
					 try{
					     // The body is decoded as ISO-8859-1 and read line by line, with a newline
					     // appended after each line.
					     BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
					     StringBuilder sb = new StringBuilder();
					     String line = null;
					     while ((line = reader.readLine()) != null) {
					                    sb.append(line + "\n");
					                    System.out.println("response line:"+line);
					     }
					     is.close();
					 
					     result=sb.toString();
					     System.out.println("result has been generated:"+result);
					 }catch(Exception e){
					     Log.e("log_tag", "Error converting result "+e.toString());
					     // This text is not JSON, so processResponse will fail to parse it and
					     // show it as-is in the error dialog.
					     result = "Unable to get the response from server";
					 }finally{
					     // The stream may already have been closed inside the try block. Any error
					     // from this second close is ignored.
					     try{ if(is != null) is.close(); }catch(Exception e){ }
					 }
			
					 // Trimming removes the trailing newline added per line, for example "{...}\n"
					 // becomes "{...}".
					 return result.trim();
			}
			@Override
			protected void onPostExecute(String result) {
				// The progress dialog is dismissed before the response is handled, so it never
				// sits over the error dialog or the next screen.
				if(beneficaryProgressDialog != null){
					beneficaryProgressDialog.dismiss();
				}
				processResponse(result, userNumber);
			}
		  }
	  
	  /**
	   * Example: {"STATUSCODE":"0","BENEID":"7"} opens the MMID OTP screen with number and beneid
	   * "7". If STATUSCODE is "0" but BENEID is missing, getString throws and the raw response is
	   * shown. Codes "20" and others both display the STATUS text, and a body without STATUSCODE
	   * is displayed verbatim.
	   */
	  private void processResponse(String response,String mobileNum) {
			System.out.println("response:"+response+"::"+mobileNum);
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("STATUSCODE")) {
						if (jsonObject.getString("STATUSCODE").equals("0")) {
							String beneficiaryId = jsonObject.getString("BENEID");
							System.out.println("status code is 00 and if condition");
							Intent intent = new Intent(context,
									BeneficiaryMMIDOTPCreation.class);
							// CLEAR_TASK together with NEW_TASK starts the OTP screen in a fresh
							// task, so Back does not return to this form.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("number", mobileNum);
							intent.putExtra("beneid", beneficiaryId);
							startActivity(intent);
							finish();
						} else if (jsonObject.getString("STATUSCODE").equals(
								"20")) {
							String statusResponse = jsonObject
									.getString("STATUS");
							showLoginException(statusResponse);
						} else {
							System.out.println("else first");
							String statusResponse = jsonObject
									.getString("STATUS");
							showLoginException(statusResponse);
						}
					} else {
						System.out.println("else second");
						showLoginException(response);
					}
				} catch (Exception e) {
					System.out.println("else third");
					e.printStackTrace();
					showLoginException(response);

				}
			} else {
				// The fixed text covers a null response.
				showLoginException("Unable to login");
			}

		}

		/**
		 * Shows the message in a title-less dialog built from custom_dialog. OK only dismisses it,
		 * so the user stays on the form and can correct the fields and resubmit.
		 */
		private void showLoginException(String responseError) {
			System.out.println("add beneficiary dialog");
			final Dialog customDialog = new Dialog(this);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setContentView(R.layout.custom_dialog);
			TextView dialogTextView = (TextView) customDialog
					.findViewById(R.id.dialogTextView);
			Button okButton = (Button) customDialog.findViewById(R.id.ok);
			okButton.setText("Ok");
			dialogTextView.setText(responseError);
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog.dismiss();

				}
			});
			customDialog.show();
		}
		
		/**
		 * Follows the same STATUSCODE handling as processResponse. On "0", however, it opens
		 * BeneficiaryTabActivity with only the user number, and failures are shown through
		 * editException.
		 */
		private void processEditResponse(String response,String mobileNum) {
				System.out.println("response:"+response+"::"+mobileNum);
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("STATUSCODE")) {
							if (jsonObject.getString("STATUSCODE").equals("0")) {
								
								System.out.println("status code is 00 and if condition");
								Intent intent = new Intent(context,
										BeneficiaryTabActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("number", mobileNum);
								startActivity(intent);
								finish();
							} else if (jsonObject.getString("STATUSCODE").equals(
									"20")) {
								String statusResponse = jsonObject
										.getString("STATUS");
								editException(statusResponse);
							} else {
								System.out.println("else first");
								String statusResponse = jsonObject
										.getString("STATUS");
								editException(statusResponse);
							}
						} else {
							System.out.println("else second");
							editException(response);
						}
					} catch (Exception e) {
						System.out.println("else third");
						e.printStackTrace();
						editException(response);

					}
				} else {
					editException("Unable to edit beneficiary");
				}

			}

			/**
			 * Builds the same dialog as showLoginException. It is kept separate so edit failures
			 * have their own entry point.
			 */
			private void editException(String responseError) {
				System.out.println("add beneficiary dialog");
				final Dialog customDialog = new Dialog(this);
				customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				customDialog.setContentView(R.layout.custom_dialog);
				TextView dialogTextView = (TextView) customDialog
						.findViewById(R.id.dialogTextView);
				Button okButton = (Button) customDialog.findViewById(R.id.ok);
				okButton.setText("Ok");
				dialogTextView.setText(responseError);
				okButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						customDialog.dismiss();

					}
				});
				customDialog.show();
			}
		
		/**
		 * Updates an existing MMID beneficiary. It sends beneficiary_id where AddBeneficaryMMID
		 * sends the name, and expects params as user number, beneficiary id, MMID, mobile.
		 */
		public class EditBeneficaryMMID extends AsyncTask<String, Void, String>{

			ProgressDialog beneficaryProgressDialog;
			/**
			 * Saved for onPostExecute, which passes it on to processEditResponse.
			 */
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
				
				String loginUrl = "https://zingclub.example/icashcard/beneficiary_edit_mmid.php";
				userNo = params[0];
				String benId = params[1];
				String mmid = params[2], mmidMobileNumber = params[3];
				
				try{
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(loginUrl);
					// Four pairs are added. The capacity 6 is only the initial list size.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
					nameValuePairs.add(new BasicNameValuePair("user_mobileno",userNo));
					
					nameValuePairs.add(new BasicNameValuePair("beneficiary_id",benId));
					nameValuePairs.add(new BasicNameValuePair("mmid",mmid));
					nameValuePairs.add(new BasicNameValuePair("beneficiary_mobile",mmidMobileNumber));
					  
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					 HttpEntity entity = response.getEntity();
					 is = entity.getContent();
					 }catch(Exception e){
					     // As in the add task, a failed connection leaves is null, and the read
					     // below then produces the fallback message.
					     Log.e("log_tag", "Error in http connection "+e.toString());
					 }
					 //convert response to string
					 String result = "";
					 try{
					     BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
					     StringBuilder sb = new StringBuilder();
					     String line = null;
					     while ((line = reader.readLine()) != null) {
					                    sb.append(line + "\n");
					                    System.out.println("response line:"+line);
					     }
					     is.close();
					 
					     result=sb.toString();
					     System.out.println("result has been generated:"+result);
					 }catch(Exception e){
					     Log.e("log_tag", "Error converting result "+e.toString());
					     // This fallback is not JSON, so processEditResponse shows it directly in
					     // the dialog.
					     result = "Unable to get the response from server";
					 }finally{
					     try{ if(is != null) is.close(); }catch(Exception e){ }
					 }
			
					 // Trimming drops the newline appended after the last line.
					 return result.trim();
			}
			@Override
			protected void onPostExecute(String result) {
				if(beneficaryProgressDialog != null){
					beneficaryProgressDialog.dismiss();
				}
				// This runs on the UI thread, so the response handler can start activities and
				// show dialogs.
				processEditResponse(result, userNo);
			}
		  }
}
