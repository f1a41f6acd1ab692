/*
 * Loads the user's profile into an edit form and posts any edits back to a web endpoint. On
 * creation it registers a broadcast receiver for a private action, then starts the FetchProfile
 * service with the user's number. A progress dialog stays up until the receiver either fills the
 * fields or clears them when a "noresult" extra arrives. Submitting reads the fields, derives an
 * age from the date's year and checks the email and mobile. It then runs an AsyncTask that
 * form-posts the values and shows a toast based on whether the trimmed reply is "Success".
 */
package com.lanlaria.zingclubfreeapp.update_profile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.ConnectionDetector;
import com.lanlaria.zingclubfreeapp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateProfile extends Fragment {

	/**
	 * Set to the hosting activity in onCreateView and used for every dialog, toast and receiver
	 * registration, so it must be assigned before any of those helpers run.
	 */
	private Context context;

	private Button submit;
	private EditText nameEditText, mobileEditText, emailIdEditText, dobEditText,
	addressEditText;
	/**
	 * Filled from the fields on submit; title is set only by the spinner listener and decides the
	 * gender sent.
	 */
	private String name, mobileNumber, emailId, age, dob, address, title;
	/**
	 * Read from the "userName" argument but sent as the account's "mobile" both when fetching and
	 * when updating, so it identifies whose profile is edited.
	 */
	String userNumber;
	private Spinner genderSpinner;
	boolean showdatepicker = true;

	/**
	 * Used both as the receiver's filter action and as an extra passed to FetchProfile, so the
	 * service can broadcast its result back to this fragment.
	 */
	static final String update_profile_action = "com.lanlaria.zingclubfreeapp.update_profile.UpdateProfile.updateProfileReceiver";	

	Calendar myCalendar;
	private UpdateProfileReceiver updateProfileReceiver;
	ProgressDialog fetchProgressDialog;
	/**
	 * Tracks whether updateProfileReceiver is currently registered, so onStart knows whether a
	 * pending fetch needs restarting.
	 */
	private boolean receiverRegistered = false;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = getActivity();
		View rootView = inflater.inflate(R.layout.update_profile, container,
				false);

		genderSpinner = (Spinner) rootView.findViewById(R.id.gender);

		userNumber = getArguments().getString("userName");
		// Must follow the assignment of context, because the adapter is built with it.
		setGenderSpinner();

		nameEditText = (EditText) rootView.findViewById(R.id.nameId);
		mobileEditText = (EditText) rootView.findViewById(R.id.mobileId);
		emailIdEditText = (EditText) rootView.findViewById(R.id.mailId);
		dobEditText = (EditText) rootView.findViewById(R.id.dobId);
		addressEditText = (EditText) rootView.findViewById(R.id.addressId);
		submit = (Button) rootView.findViewById(R.id.update_profile);

		// Shown until the profile fetch result is broadcast back
		fetchProgressDialog = new ProgressDialog(context);
		fetchProgressDialog.setMessage("Fetching your profile details");
		fetchProgressDialog.setCancelable(false);
		fetchProgressDialog.show();

		// Registers the receiver before the service starts, so the result broadcast cannot arrive
		// before anything listens for it.
		updateProfileReceiver(userNumber);

		genderSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				genderSpinner.setSelection(position);
				title = (String) genderSpinner.getSelectedItem();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With no selection the title falls back to "Mr", which submit maps to "Male".
				title = "Mr";
			}
		});


		// Starts at today; onDateSet writes the picked date back here, so the picker reopens on
		// the last chosen date.
		myCalendar = Calendar.getInstance();
		dobEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, date, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();

			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isInternet()) {
					name = nameEditText.getText().toString();
					mobileNumber = mobileEditText.getText().toString();
					emailId = emailIdEditText.getText().toString();
					dob = dobEditText.getText().toString();
					// Only the year before the first "-" counts: the age is the current year minus
					// that year, with month and day ignored, and empty or non-numeric text gives
					// "0".
					age = calculateAge(dob);
					address = addressEditText.getText().toString();
					if (name != null && mobileNumber != null && emailId != null
							&& age != null && dob != null && address != null) {
						// verifyFields clears and marks each bad field; nothing is sent unless
						// both the email and the mobile pass.
						if (verifyFields(emailId, mobileNumber)) {
							// A title of "Mr" in any case sends "Male"; every other spinner text
							// sends "Female".
							if (title.equalsIgnoreCase("Mr")) {
								String[] contents = { title, name,
										mobileNumber, emailId, age, dob, "Male", address };
								// The array order must match the indices read in doInBackground:
								// title, name, mobile, email, age, dob, gender, address.
								new AddYourProfile().execute(contents);
							}else {
								String[] contents = { title, name,
										mobileNumber, emailId, age, dob, "Female", address };
								new AddYourProfile().execute(contents);	
							}
						}
					} else {
						Toast.makeText(context, "Please fill all the details",
								Toast.LENGTH_LONG).show();
					}
				} else {
					displayNoInternetError();
				}
			}
		});


		return rootView;

	}


	@Override
	public void onStart() {
		super.onStart();
		// A fetch still pending from before the last stop is started again, since its reply was
		// not received while stopped.
		if (!receiverRegistered && fetchProgressDialog != null
				&& fetchProgressDialog.isShowing()) {
			updateProfileReceiver(userNumber);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The flag is cleared first; if unregistering fails, for example because the receiver was
		// never registered, the exception is caught and only logged.
		receiverRegistered = false;
		try {
			context.unregisterReceiver(updateProfileReceiver);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call creates a new receiver and replaces the field, then asks FetchProfile to load the
	 * profile for the given number and reply on update_profile_action.
	 */
	private void updateProfileReceiver(String mobileNumber) {
		IntentFilter intentFilter = new IntentFilter(
				update_profile_action);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		updateProfileReceiver = new UpdateProfileReceiver();
		context.registerReceiver(updateProfileReceiver, intentFilter);
		receiverRegistered = true;

		Intent i = new Intent(getActivity(), FetchProfile.class);
		i.putExtra("userNumber",mobileNumber);
		i.putExtra("update_profile_action", update_profile_action);
		getActivity().startService(i);
	}

	/**
	 * Runs on the main thread when FetchProfile broadcasts, so it can touch the views directly.
	 */
	protected class UpdateProfileReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context con, Intent intent) {
			try{
				// Kept in a try so a dialog that is already gone does not stop the fields from
				// being filled.
				fetchProgressDialog.dismiss();
			}catch (Exception e) {
				e.printStackTrace();
			}

			// The presence of a "noresult" key, whatever its value, means no stored profile, and
			// all fields are cleared instead.
			if (!intent.getExtras().containsKey("noresult")) {
				String userTitle = intent.getStringExtra("title");
				String name = intent.getStringExtra("name");
				String mobileNumber = intent.getStringExtra("mobileNumber");
				String emailId = intent.getStringExtra("emailId");
				intent.getStringExtra("age");
				String dob = intent.getStringExtra("dateofbirth");
				String address = intent.getStringExtra("address");

				nameEditText.setText(name);
				mobileEditText.setText(mobileNumber);
				emailIdEditText.setText(emailId);
				dobEditText.setText(dob);
				addressEditText.setText(address);

				// Maps the stored title to spinner positions 0, 1 and 2 for Mr, Ms and Mrs; any
				// other title leaves the spinner unchanged.
				if (userTitle.equalsIgnoreCase("Mr")) {
					genderSpinner.setSelection(0);

				} else if (userTitle.equalsIgnoreCase("Ms")) {
					genderSpinner.setSelection(1);
				} else if (userTitle.equalsIgnoreCase("Mrs")) {
					genderSpinner.setSelection(2);
				}
			} else {
				nameEditText.setText("");
				mobileEditText.setText("");
				emailIdEditText.setText("");
				dobEditText.setText("");
				addressEditText.setText("");
			}
		}
	}

	/**
	 * onPreExecute shows a non-cancelable dialog on the UI thread, doInBackground posts the form
	 * off it, and onPostExecute dismisses the dialog and reports the reply.
	 */
	private class AddYourProfile extends AsyncTask<String, Void, String> {
		private String userName;
		private ProgressDialog loginProgressDialog;

		@Override
		protected void onPreExecute() {
			loginProgressDialog = new ProgressDialog(context);
			loginProgressDialog
			.setMessage("Updating your profile..please wait..");
			loginProgressDialog.setCancelable(false);
			loginProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			InputStream is = null;

			String updateProfileUrl = "https://profile-service.example/api/update_profile.php";
			String title = params[0];
			String name = params[1];
			String mobileNumber = params[2];
			String emailId = params[3];
			String age = params[4];
			String dob = params[5];
			String gender = params[6];
			String address = params[7];

			// http post
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						updateProfileUrl);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						6);
				// The account key "mobile" carries the fragment's userNumber, while the number
				// typed in the form goes as "alt_mobile".
				nameValuePairs.add(new BasicNameValuePair("mobile", userNumber));
				nameValuePairs.add(new BasicNameValuePair("title", title));
				nameValuePairs.add(new BasicNameValuePair("name", name));
				nameValuePairs.add(new BasicNameValuePair("alt_mobile",
						mobileNumber));
				nameValuePairs.add(new BasicNameValuePair("alt_email", emailId));
				nameValuePairs.add(new BasicNameValuePair("gender", gender));
				nameValuePairs.add(new BasicNameValuePair("age", age));
				nameValuePairs.add(new BasicNameValuePair("dob", dob));
				nameValuePairs.add(new BasicNameValuePair("address", address));

				// The form is encoded as UTF-8, although the reply below is decoded as ISO-8859-1.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			} catch (Exception e) {
				Log.e("log_tag",
						"Error in http connection " + e.toString());
			}
			String result = "";
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// A newline is appended after each line; the trim on return strips it, so a
					// one-line reply "Success" compares equal.
					sb.append(line + "\n");
					System.out.println("response line:" + line);
				}
				is.close();
				result = sb.toString();
				System.out.println("result has been generated:" + result);
			} catch (Exception e) {
				Log.e("log_tag",
						"Error converting result " + e.toString());
				result = "Unable to get the response from server";
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						Log.e("log_tag", "Error closing stream " + e.toString());
					}
				}
			}
			return result.trim();
		}

		@Override
		protected void onPostExecute(String result) {

			if (loginProgressDialog != null)
				loginProgressDialog.dismiss();

			processResponse(result);

		}

	}

	private void processResponse(String result) {
		// Only a trimmed reply equal to "Success", ignoring case, counts as success; any other
		// text, including the local error message, shows the failure toast.
		if (result.equalsIgnoreCase("Success")) {

			Toast.makeText(context, "Your profile updated successfully",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context,
					"Something went wrong! Please try again later.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both checks always run, so a single submit can flag the email and the mobile together.
	 */
	private boolean verifyFields(final String email, final String phoneNumber) {

		// Assume all input is valid
		boolean enableUpdateProfile = true;

		// Check for a valid email address.
		if (!verifyEmail(email)) {
			enableUpdateProfile = false;
			emailIdEditText.setText("");
			emailIdEditText.setError("Please enter valid email-id");
		}

		// Check for a valid phone number.
		if (!verifyPhoneNumber(phoneNumber)) {
			enableUpdateProfile = false;
			mobileEditText.setText("");
			mobileEditText
			.setError("Please enter valid 10 digit mobile number");
		}

		return enableUpdateProfile;

	}

	private boolean verifyEmail(String email) {
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		boolean validEmailID = true;

		if (email.length() >= 1) {

			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(email);
			if (matcher.matches()) {
				validEmailID = true;
			} else {
				validEmailID = false;
			}
		}
		return validEmailID;
	}

	private boolean verifyPhoneNumber(String phoneNumber) {

		boolean validPhoneNumber = false;
		// Only the length is checked: any 10-character text passes.
		if (phoneNumber.length() == 10) {
			validPhoneNumber = true;
		}
		return validPhoneNumber;

	}

	/**
	 * Stores the picked date in myCalendar and then refreshes the field text.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			// DatePicker months are zero-based like Calendar.MONTH, so the value passes straight
			// through.
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
		}
	};

	private void updateLabel() {
		// The year comes first in this format, which is what calculateAge relies on when it takes
		// the part before the first "-".
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		dobEditText.setText(sdf.format(myCalendar.getTime()));
	}

	/**
	 * Fills the spinner from the R.array.gender string array, using the platform's stock item and
	 * dropdown layouts.
	 */
	private void setGenderSpinner() {
		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, getResources()
				.getStringArray(R.array.gender));
		adapter_state
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		genderSpinner.setAdapter(adapter_state);
	}

	private String calculateAge(String dob) {
		int age = 0;
		try {
			String year = dob.split("-")[0].trim();

			int birthYear = 0;
			try {
				birthYear = Integer.parseInt(year);
			} catch (Exception nfe) {

			}
			int currentYear = getCurrentYear();
			// A year that fails to parse leaves birthYear at 0, so the age stays 0.
			if (birthYear > 0)
				age = currentYear - birthYear;

		} catch (Exception npe) {

		}
		return String.valueOf(age);
	}

	private int getCurrentYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		return year;
	}

	/**
	 * Checked on every submit; when it reports no connection, no fields are read and the dialog
	 * below is shown.
	 */
	private boolean isInternet() {
		ConnectionDetector cd = new ConnectionDetector(context);
		return cd.isConnectingToInternet();
	}

	/**
	 * Shows a title-less dialog with the no-internet message; its OK button only dismisses it.
	 */
	private void displayNoInternetError() {
		final Dialog customDialog = new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		final TextView dialogTextView = (TextView) customDialog
				.findViewById(R.id.dialogTextView);
		Button okButton = (Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");

		dialogTextView.setText(getString(R.string.no_internet_error));
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}
}
