/*
 * Runs a CCAvenue payment inside a WebView and reacts to its outcome. A background task requests
 * an RSA key for the access code and order id, then encrypts the amount and INR currency with it.
 * Back on the UI thread it posts the access code, merchant id, order id, redirect and cancel URLs
 * and the encrypted value to TRANS_URL. Each finished page is checked: the response handler page's
 * HTML goes to a JavaScript bridge that opens a status screen, and a URL containing the success
 * marker opens the wallet-loading screen and broadcasts the new balance. encVal must be set in
 * doInBackground before onPostExecute builds the form.
 */
package com.lanlaria.zingclubfreeapp.userhomepage.addtowallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.add_to_wallet.LoadWallet;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class WebViewActivity extends Activity {

    private Context context;
    private String amount, phoneNumber, customerId, walletBalance;
    /**
     * The key request goes here; its whole response body is used as the RSA key. The redirect and
     * cancel URLs below point to the same handler page.
     */
    private String rsaKeyUrl = "https://payments.example/ecom_app/get_rsa_key_gi.php";
    String html, encVal;
    Intent mainIntent;
    public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
    private String redirectUrl = "https://payments.example/ecom_app/ccav_response_handler_gi.php", cancelUrl = "https://payments.example/ecom_app/ccav_response_handler_gi.php", accessCode = "YOUR_ACCESS_CODE", merchantId = "YOUR_MERCHANT_ID";
    private ProgressDialog dialog;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_webview);
        mainIntent = getIntent();
        // The order id is not stored here; both the key request and the form read it from
        // mainIntent.
        customerId = mainIntent.getStringExtra("customer_id");
        amount = mainIntent.getStringExtra(AvenuesParams.AMOUNT);
        phoneNumber = mainIntent.getStringExtra("phone_number");
        walletBalance = mainIntent.getStringExtra("walletBalance");

        // Calling async task to get display content
        context = this;
        // context is set before the task starts because onPostExecute uses it for its failure
        // toast.
        new RenderView().execute();
    }

    /**
     * Async task that fetches the RSA key and then loads the payment page
     */
    private class RenderView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            dialog = new ProgressDialog(WebViewActivity.this);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(AvenuesParams.ACCESS_CODE,
                    accessCode));
            params.add(new BasicNameValuePair(AvenuesParams.ORDER_ID,
                    mainIntent.getStringExtra(AvenuesParams.ORDER_ID)));
            String vResponse = sh.makeServiceCall(rsaKeyUrl,
                    2, params);
            System.out.println(vResponse);
            // Only a non-empty response without "ERROR" is used as a key. Otherwise encVal stays
            // null, and encoding it while building the form falls into that step's catch, which
            // shows the "Unable to load" toast.
            if (!ServiceUtility.chkNull(vResponse).equals("")
                    && ServiceUtility.chkNull(vResponse).toString()
                    .indexOf("ERROR") == -1) {
                StringBuffer vEncVal = new StringBuffer("");
                vEncVal.append(ServiceUtility.addToPostParams(
                        AvenuesParams.AMOUNT,
                        mainIntent.getStringExtra(AvenuesParams.AMOUNT)));
                vEncVal.append(ServiceUtility.addToPostParams("currency",
                        "INR"));

                // The buffer is cut by one character, dropping the last character added by the
                // final addToPostParams call, before encryption with the fetched key.
                encVal = RSAUtility.encrypt(
                        vEncVal.substring(0, vEncVal.length() - 1), vResponse);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            final WebView webview = (WebView) findViewById(R.id.webview);
            // JavaScript is needed for the script injected on the response page and for the
            // HTMLOUT bridge.
            webview.getSettings().setJavaScriptEnabled(true);
            class MyJavaScriptInterface {
                @JavascriptInterface
                @SuppressWarnings("unused")
                public void processHTML(String html) {

                    String status = null;
                    // Order matters: a page containing both "Failure" and "Success" reports
                    // "Transaction Declined!". Text with none of the three words gives "Status Not
                    // Known!".
                    if (html.indexOf("Failure") != -1) {
                        status = "Transaction Declined!";
                    } else if (html.indexOf("Success") != -1) {
                        status = "Transaction Successful!";
                    } else if (html.indexOf("Aborted") != -1) {
                        status = "Transaction Cancelled!";
                    } else {
                        status = "Status Not Known!";
                    }
                    // StatusActivity is started without finishing this activity.
                    Intent intent = new Intent(getApplicationContext(),
                            StatusActivity.class);
                    intent.putExtra("transStatus", status);
                    startActivity(intent);
                }
            }

            // The name "HTMLOUT" must match window.HTMLOUT in the script injected from
            // onPageFinished.
            webview.addJavascriptInterface(new MyJavaScriptInterface(),
                    "HTMLOUT");
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webview, url);

                    // The first page to finish dismisses the progress dialog shown in
                    // onPreExecute.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    // On the response handler page, the script passes the document's inner HTML,
                    // wrapped in head tags, to processHTML.
                    if (url.indexOf("/ccavResponseHandler.jsp") != -1) {
                        webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }

                    // Every finished URL is checked, not only the response page.
                    processStatus(url.toString());
                }


                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {

                    Toast.makeText(getApplicationContext(),
                            "Oh no! " + description, Toast.LENGTH_SHORT).show();

                }
            });
            StringBuffer vpostParams;
            String vPostParams;
            try {
                vpostParams = new StringBuffer();
                vpostParams.append(ServiceUtility.addToPostParams(
                        AvenuesParams.ACCESS_CODE, accessCode));
                vpostParams.append(ServiceUtility.addToPostParams(
                        AvenuesParams.MERCHANT_ID, merchantId));
                vpostParams.append(ServiceUtility.addToPostParams(
                        AvenuesParams.ORDER_ID,
                        mainIntent.getStringExtra(AvenuesParams.ORDER_ID)));
                vpostParams.append(ServiceUtility.addToPostParams(
                        AvenuesParams.REDIRECT_URL, redirectUrl));
                vpostParams.append(ServiceUtility.addToPostParams(
                        AvenuesParams.CANCEL_URL, cancelUrl));
                vpostParams.append(ServiceUtility.addToPostParams(
                        AvenuesParams.ENC_VAL,
                        URLEncoder.encode(encVal)));

                // Drops the last character added by the final addToPostParams call, as is done for
                // the encrypted string.
                vPostParams = vpostParams.substring(0,
                        vpostParams.length() - 1);
            } catch (Exception e) {
                // On failure no form is posted, so the dialog is closed here because no page will
                // finish to close it.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(context, "Unable to load payment gate way", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                // The form string is posted as UTF-8 bytes.
                webview.postUrl(TRANS_URL,
                        EncodingUtils.getBytes(vPostParams, "UTF-8"));
            } catch (Exception e) {

            }
        }

    }


    /**
     * Matches the URL against the wallet_loading_success string resource. On a match it opens
     * LoadWallet and finishes, and the broadcasts below still go out because finish() does not end
     * this method. Both broadcast actions carry the same computed balance.
     */
    private void processStatus(String url) {

        System.out.println("loading url is:" + url);

        if (url.contains(getString(R.string.wallet_loading_success))) {
            Intent paymentAdded = new Intent(context, LoadWallet.class);
            paymentAdded.putExtra("customer_id", customerId);
            paymentAdded.putExtra("amount", amount);
            paymentAdded.putExtra("number", phoneNumber);
            paymentAdded.putExtra("walletBalance", walletBalance);
            startActivity(paymentAdded);
            finish();


            Intent walletUpdateIntent = new Intent("com.lanlaria.zingclubfreeapp.home.Home.walletUpdateReceiver");
            walletUpdateIntent.putExtra("walletBalance", calculateTotalBalance());
            walletUpdateIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(walletUpdateIntent);

            Intent walletUpdateIntent_1 = new Intent("com.lanlaria.zingclubfreeapp.walletUpdateReceiver");
            walletUpdateIntent_1.putExtra("walletBalance", calculateTotalBalance());
            walletUpdateIntent_1.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(walletUpdateIntent_1);
        }

    }

    /**
     * Adds the top-up amount to the balance as doubles and returns the text form, for example
     * "500" and "120.5" give "620.5", and "500" and "0" give "500.0". A null or non-numeric value
     * throws, and nothing here catches it.
     */
    private String calculateTotalBalance() {
        double cashBackAmount = Double.parseDouble(amount);
        double walletAmount = Double.parseDouble(walletBalance);

        double totalAmount = cashBackAmount + walletAmount;
        return String.valueOf(totalAmount);
    }

}
