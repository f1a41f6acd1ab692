/*
 * Runs a batch of REST requests off the UI thread behind a progress dialog, then hands the
 * responses to a listener. onPreExecute prepares the dialog, doInBackground sends each request
 * through a RestfulWebservice and keys the results by URL, and onPostExecute dismisses the dialog
 * and calls IAsyncListener. The dialog settings and the progress flag are read in onPreExecute, so
 * they must be set before execute.
 */
package com.alvelio.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alvelio.common.Logger;
import com.alvelio.common.NetworkConnection;
import com.alvelio.webservice.RestfulWebservice;

import java.util.HashMap;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class AsyncDataRetrieve extends
		AsyncTask<List<WebserviceParams>, Integer, HashMap<String, ResponseEntity<?>>> {
	private Context context;
	/**
	 * -1 selects the built-in loading text; any other value is used as a string resource id.
	 */
	private int dialogMsg = -1;
	private ProgressDialog progressDialog;
	private boolean isCanceledOnTouchOutside;
	private IAsyncListener asyncListener;
	/**
	 * Stays false unless a response comes back OK; see the loop in doInBackground.
	 */
	private boolean isAuthorised = false;
	private boolean isProgressRequired = true;
	RestfulWebservice restfulWebservice;

	public AsyncDataRetrieve(Context context, IAsyncListener asyncListener) {
		this.context = context;
		this.asyncListener = asyncListener;
	}

	public int getDialogMsg() {
		return dialogMsg;
	}

	public void setDialogMsg(int dialogMsg) {
		this.dialogMsg = dialogMsg;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public boolean isCanceledOnTouchOutside() {
		return isCanceledOnTouchOutside;
	}

	public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
		this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A dialog supplied through setProgressDialog is reused; otherwise one is created here.
		if (getProgressDialog() == null) {
			this.progressDialog = new ProgressDialog(context);
		}
		if (-1 != dialogMsg) {
			progressDialog.setMessage(context.getResources().getString(dialogMsg));
		} else {
			progressDialog.setMessage("Loading Data ...");
		}
		progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
		// The dialog is still configured when it is hidden; onPostExecute dismisses it only if it
		// is showing.
		if (isProgressRequired) {
			progressDialog.show();
		}
	}

	private final String NOT_ABLE_TO_CONNECT_TO_INTERNET_ERROR = "Not able to Connect to Server. Please check your internet connection !!!";

	@Override
	protected HashMap<String, ResponseEntity<?>> doInBackground(List<WebserviceParams>... params) {

		Logger.info("Received Followinf Info for webservice count : "
				+ (params[0] != null ? params[0].size() : 0));
		HashMap<String, ResponseEntity<?>> resultsMap = new HashMap<String, ResponseEntity<?>>();

		Logger.info("Checking is Network Available");
        // context must be an Activity for the toast to reach the UI thread. With no network or no
        // list, an empty map is returned and the listener still runs with isAuthorised false.
        if (!NetworkConnection.isNetworkConnected(context) || params[0] == null) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, NOT_ABLE_TO_CONNECT_TO_INTERNET_ERROR,
                            Toast.LENGTH_LONG).show();

                }
            });
            return resultsMap;
        }
		Logger.info("Network Available");
		restfulWebservice = new RestfulWebservice();
		// Only the first list is used; any further varargs are ignored.
		List<WebserviceParams> webserviceParamsList = params[0];
		for (WebserviceParams webserviceParams : webserviceParamsList) {
			Logger.info("Trying to Connect and fetch data for URL : " + webserviceParams.getWebserviceURL()
					+ " :: " + webserviceParams.getHttpMethod());
			ResponseEntity<?> response = restfulWebservice.getResponse(webserviceParams);
			Logger.debug("RESPONSE:::" + (response != null ? response.getStatusCode() : null));
			// Results are keyed by URL, so a repeated URL keeps only its last response; a null
			// response is stored as null.
			resultsMap.put(webserviceParams.getWebserviceURL(), response);

			// UNAUTHORIZED stops the batch with false, OK sets true, and other statuses leave the
			// flag unchanged. For OK then 500 the flag ends true; for 404 alone it stays false.
			if ((response != null) && (response.getStatusCode() != null)
					&& (response.getStatusCode() == HttpStatus.UNAUTHORIZED)) {
				isAuthorised = false;
				break;
			} else if ((response != null) && (response.getStatusCode() != null)
					&& (response.getStatusCode() == HttpStatus.OK)) {
				isAuthorised = true;
			}
		}

		return resultsMap;
	}

	@Override
	protected void onPostExecute(HashMap<String, ResponseEntity<?>> resultsMap) {

		super.onPostExecute(resultsMap);
		if ((null != progressDialog) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
		// onPostExecute runs on the UI thread, so the listener may touch views.
		if (null != asyncListener) {
			asyncListener.onDataRetrieve(resultsMap, isAuthorised);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if ((null != values) && (null != values[0])) {
			progressDialog.setProgress(values[0]);
		}
	}

	public void isProgressRequired(boolean progressRequired) {
		this.isProgressRequired = progressRequired;
	}

}
