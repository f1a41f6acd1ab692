/*
 * Shows one nearby deal from intent extras, places a map marker at the given coordinates and loads
 * a banner image on a background thread. When the buy button is pressed, otpGenerator registers
 * OTPROCESSRECEIVER on DEALS_NEARER_OTP_PROCESS_ACTION and starts DealsNearerOTPGenerator with
 * that action, the user number, the offers value as the amount, the deal id and the partner name.
 * It then shows a cancellable progress dialog. On the first reply, the receiver unregisters itself
 * and dismisses the dialog. It then either opens DisplayDealsNearerOTPPage with the transaction id
 * or shows the message in a dialog. Cancelling the dialog unregisters the receiver and broadcasts
 * the service's STOP_ACTION.
 */
package com.lanlaria.zingclubfreeapp.home.deals_nearer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanlaria.zingclubfreeapp.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class DisplaySpecificNearerDeals extends Activity {
    private TextView name, dealCategoryTextView, addressTextView, numberTextView, websiteTextView, detailsTextView, fullOffersTextView, aboutDealsTextView, timingsTextView, tcTextView;
    private Button buyDeals;
    private Context context;
    /**
     * Filled from intent extras in onCreate; several are passed on to the service and to the OTP
     * page.
     */
    private String dealId, partnerName, dealCategory, dealAddress, dealContNumber, dealWeb, dealDetails, dealOffersText, offers, aboutDeals, dealerTiming, dealsTC, dealImage, balance, mType;
    private String mobileNumber;
    FetchImage fetchImage;
    private ImageView icon_url;
    /**
     * The Wi-Fi IP address as dotted text, forwarded to the OTP page.
     */
    private String ipAddress;
    private ProgressDialog otpProcessDialog;
    /**
     * Replaced on each buy press; unRegisterGIApIReceiver removes the previous one first.
     */
    private OTPROCESSRECEIVER otpProcessReceiver;
    /**
     * Sent to the service as an extra so both sides use the same action.
     */
    private final String DEALS_NEARER_OTP_PROCESS_ACTION = "com.lanlaria.zingclubfreeapp.home.deals_nearer.DisplaySpecificNearerDeals.OTPROCESSRECEIVER";

    ArrayList<String> nameList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_specific_deals);
        context = this;
        name = (TextView) findViewById(R.id.displayDealName);
        dealCategoryTextView = (TextView) findViewById(R.id.displayDealCategory);
        addressTextView = (TextView) findViewById(R.id.displayDealAddress);
        numberTextView = (TextView) findViewById(R.id.displayDealContactNumber);
        websiteTextView = (TextView) findViewById(R.id.displayDealerWebsite);
        detailsTextView = (TextView) findViewById(R.id.displayDealsDetails);
        fullOffersTextView = (TextView) findViewById(R.id.dealsMRPCost);
        aboutDealsTextView = (TextView) findViewById(R.id.scrollTextView);
        timingsTextView = (TextView) findViewById(R.id.timings);
        tcTextView = (TextView) findViewById(R.id.termsandConditions);
        buyDeals = (Button) findViewById(R.id.buyDeals);
        icon_url = (ImageView) findViewById(R.id.icon);

        // All the extras are assigned before initializeMap, so a bad or missing "lat" or "lng"
        // skips only the map and leaves the fields filled.
        try {
            dealId = getIntent().getStringExtra("dId");
            partnerName = getIntent().getStringExtra("dealPartner");
            dealCategory = getIntent().getStringExtra("dealCategory");
            dealAddress = getIntent().getStringExtra("dealAddress");
            dealContNumber = getIntent().getStringExtra("dealContactNumber");
            dealWeb = getIntent().getStringExtra("dealWebsite");
            dealDetails = getIntent().getStringExtra("dealDetails");
            dealOffersText = getIntent().getStringExtra("offersText");
            offers = getIntent().getStringExtra("offers");
            aboutDeals = getIntent().getStringExtra("aboutDeal");
            dealerTiming = getIntent().getStringExtra("dealerTiming");
            dealsTC = getIntent().getStringExtra("dealsTC");
            dealImage = getIntent().getStringExtra("dealImageUrl");
            balance = getIntent().getStringExtra("wBalance");
            mType = getIntent().getStringExtra("memberType");
            mobileNumber = getIntent().getStringExtra("number");
            System.out.println("lat:" + getIntent().getStringExtra("lat"));
            System.out.println("lng:" + getIntent().getStringExtra("lng"));
            // parseDouble throws on a null or non-numeric value; the empty catch then leaves the
            // map without a marker.
            initializeMap(Double.parseDouble(getIntent().getStringExtra("lat")), Double.parseDouble(getIntent().getStringExtra("lng")), dealAddress);
        } catch (Exception e) {

        }


        name.setText(partnerName);
        dealCategoryTextView.setText(dealCategory);
        addressTextView.setText(dealAddress);
        numberTextView.setText(dealContNumber);
        websiteTextView.setText(dealWeb);
        detailsTextView.setText(dealDetails);

        fullOffersTextView.setText(dealOffersText);

        aboutDealsTextView.setText(aboutDeals);

        timingsTextView.setText(dealerTiming);
        tcTextView.setText(dealsTC);

        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        buyDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Deals Nearer OTP" + mobileNumber + offers + dealId + partnerName);
                otpGenerator();
            }
        });

        // Downloads the image off the UI thread; FetchImage posts the bitmap back with
        // runOnUiThread.
        fetchImage = new FetchImage(dealImage, icon_url);
        Thread newFetchImageThread = new Thread(fetchImage);
        newFetchImageThread.start();
    }

    private void initializeMap(double lattitude, double longitude, String placeName) {
        boolean isMapInitialised = false;

        if (!isMapInitialised) {
            // getMap can return null when the map is not available, and that case only shows a
            // toast.
            GoogleMap googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            if (googleMap == null)
                Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            else {
                setMapToLocation(lattitude, longitude, placeName, googleMap);
            }
        }
    }

    /**
     * Adds a red marker titled with the address and centres the camera on it at zoom 12 without
     * animation.
     */
    private void setMapToLocation(double latitude, double longitude, String name, GoogleMap googleMap) {
        MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(name);
        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

        googleMap.addMarker(marker);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(12)
                .build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    /**
     * Unregisters any earlier receiver so repeated presses leave at most one registered. The new
     * one is registered before startService so a quick reply is not missed.
     */
    private void otpGenerator() {
        unRegisterGIApIReceiver();
        IntentFilter intentFilter = new IntentFilter(DEALS_NEARER_OTP_PROCESS_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        otpProcessReceiver = new OTPROCESSRECEIVER();
        registerReceiver(otpProcessReceiver, intentFilter);


        System.out.println("Deals Nearer OTP" + mobileNumber + offers + dealId + partnerName);
        Intent intent = new Intent(context, DealsNearerOTPGenerator.class);
        intent.putExtra("DEALS_NEARER_OTP_PROCESS_ACTION", DEALS_NEARER_OTP_PROCESS_ACTION);
        intent.putExtra("userNum", mobileNumber);
        intent.putExtra("amt", offers);
        intent.putExtra("nearDealId", dealId);
        intent.putExtra("nearDealerName", partnerName);
        startService(intent);
        // The dialog opens after the service is started; its cancel listener is the only way to
        // stop the request from this screen.
        setGIAPIBusyDialog();
    }

    private void setGIAPIBusyDialog() {
        otpProcessDialog = new ProgressDialog(context);
        otpProcessDialog.setMessage("Fetching deal code. Please wait");
        otpProcessDialog.show();

        otpProcessDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Unregisters first so a reply arriving after the cancel is ignored, then asks the
                // service to stop.
                unRegisterGIApIReceiver();
                Intent intent = new Intent(DealsNearerOTPGenerator.STOP_ACTION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(intent);

            }
        });
    }

    /**
     * Shows a message with an Ok button that only dismisses the dialog.
     */
    private void rechargeDialog(String dialogMsg) {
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

    /**
     * The catch absorbs the exception thrown when the receiver is null, as on the first press, or
     * has already been unregistered.
     */
    private void unRegisterGIApIReceiver() {
        try {
            unregisterReceiver(otpProcessReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Fetches a bitmap from imageUrl on its own thread and shows it only if decoding succeeded.
     */
    private class FetchImage implements Runnable {
        String imageUrl = null;
        ImageView image_banner = null;
        Bitmap mIcon = null;
        String imageSuffixUrl = null;

        public FetchImage(String imageUrl, ImageView image_banner) {
            this.imageUrl = imageUrl;
            this.image_banner = image_banner;
        }

        @Override
        public void run() {

            String image_Url = imageUrl;
            InputStream in = null;
            try {
                in = new URL(image_Url).openStream();
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
            // View changes must run on the UI thread, so the bitmap is posted there; on failure
            // the ImageView is left as it was.
            if (mIcon != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        image_banner.setImageBitmap(mIcon);
                        image_banner.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Handles the service's result broadcast; a missing "flag" extra counts as success, though
     * each service broadcast sets it.
     */
    private class OTPROCESSRECEIVER extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters at once, so only the first reply is handled.
            unRegisterGIApIReceiver();
            if (otpProcessDialog != null && otpProcessDialog.isShowing())
                otpProcessDialog.dismiss();
            String response = intent.getStringExtra("response");
            boolean flag = intent.getBooleanExtra("flag", true);
            // Example: flag true with "txnId" "T1" opens the OTP page with "T1". Flag false with
            // response "Invalid" shows "Invalid" in rechargeDialog.
            if (flag) {
              String dealOnlineTxId  = intent.getStringExtra("txnId");
                Intent i = new Intent(context, DisplayDealsNearerOTPPage.class);
                i.putExtra("dealstxnId", dealOnlineTxId);
                i.putExtra("userNumber", mobileNumber);
                i.putExtra("amount", offers);
                i.putExtra("ipAddress",ipAddress);
                i.putExtra("mType",mType);
                i.putExtra("walletBalance",balance);
                startActivity(i);
            } else {
                rechargeDialog(response);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Removes the receiver so it does not stay registered after the activity is gone.
        unRegisterGIApIReceiver();
        super.onDestroy();
    }
}
