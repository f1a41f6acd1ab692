package com.lanlaria.zingclubfreeapp.home.retial_partners.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.ConnectionDetector;
import com.lanlaria.zingclubfreeapp.R;

/**
 * Class to manage all network connection related operations in retail partners module
 * 
 */

public class NetworkConnectionManager {
	
	
	/**
	 * Function to check for the network is availble or not
	 * 
	 * @param context
	 * @return boolean
	 	 */
		public static boolean isInternet(Context context) {
		// A new detector is built on every call, so the result is the connection state at that
		// moment; nothing is cached.
		ConnectionDetector cd = new ConnectionDetector(
				context);
		boolean isInternetPresent = cd
				.isConnectingToInternet();
		return isInternetPresent;
			
		}
	
	

		/**
		 * Custom display dialog for no internet access
		 * 
		 * @param context
		 */
		public static void displayNoInternetError(Context context) {
			// The context must be able to host a window, such as an Activity. The dialog is final
			// so the Ok listener can dismiss it.
			final Dialog customDialog=new Dialog(context);
		    // The no-title feature has to be requested before setContentView, or Android rejects
		    // the request.
		    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    customDialog.setContentView(R.layout.custom_dialog);
		    TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
		    Button okButton = (Button) customDialog.findViewById(R.id.ok);
		    okButton.setText("Ok");
		    dialogTextView.setText(context.getString(R.string.no_internet_error));
		    okButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	customDialog.dismiss();
		        }
		    });
		    customDialog.show();
		}
}
