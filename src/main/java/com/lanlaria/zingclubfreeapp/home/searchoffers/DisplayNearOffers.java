package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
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

import java.util.ArrayList;

/**
 * Activity that displays nearby offers on a map
 * 
 * 
 */
@SuppressLint("NewApi")
public class DisplayNearOffers extends Activity {

	private Context context;
	//definition of different actions
	private final String LOCATION_ACTION = "com.lanlaria.zingclubfreeapp.home.searchoffers.DisplayNearOffers";
	/**
	 * Must equal the "fetch_more_location" extra sent in fetchMoreLocationReceiver, because
	 * FetchMoreLocation is registered only for this action.
	 */
	private final String MORE_LOCATION_ACTION = "com.lanlaria.zingclubfreeapp.home.searchoffers.DisplayNearOffers.fetchMoreLocationReceiver";
	//map shown in the map fragment
	private GoogleMap googleMap;
	
	//View that will tell to the user that currently application is finding the location
	private WindowManager locationDisplayFetchWindowDialog;
	private TextView locationDisplayFetchWindowView;
	Double currentLattitude, currentLongitude;
	private String userNumber;
	ArrayList<String> nearLocationLattitude = new ArrayList<String>();
	ArrayList<String> nearLocationLongitude = new ArrayList<String>();
	ArrayList<String> nearLocationName = new ArrayList<String>();
	private GotLocation gotLocationReceiver;
	private FetchMoreLocation fetchMoreLocationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		context = this;
		// May be null when the extra is absent. It is passed on unchanged to
		// FetchNearLatLongLocation.
		userNumber = getIntent().getStringExtra("userNumber");
		System.out.println("mobile number in display near offers" + userNumber);
	}

	/**
	 * function to initialize google maps, also the function will called to find
	 * the user's current location
	 */
	@SuppressLint("NewApi")
	private void initilizeMap() {
		// The map is kept once obtained. Every resume shows the dialog and starts the search,
		// since onPause stops them.
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();
			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The dialog goes up before the search starts. The last stored location is then
				// drawn at once, so the map has a position before a fresh fix arrives.
				displayFetchLocationDialog();
				searchForLocation();
				displayMapForLastKnownLocation();
			}
		} else {
			displayFetchLocationDialog();
			searchForLocation();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any failure while setting up the map, including a missing map fragment, is swallowed
		// here.
		try {
			initilizeMap();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each step runs on every pause; hiding tolerates a dialog that is already gone.
		stopSearchLocation();
		if (gotLocationReceiver != null) {
			unregisterReceiver(gotLocationReceiver);
			gotLocationReceiver = null;
		}
		hideDisplayFetchLocationDialog();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The more-locations receiver exists only after a first valid fix. Unregistering a null or
		// unregistered receiver throws, and that is ignored here.
		try {
			unregisterReceiver(fetchMoreLocationReceiver);
		} catch (Exception nre) {

		}

	}

	/**
	 * function to enable map to display it's corresponding map for the given latitude
	 *  and longitude
	 * 
	 * @param latti
	 * @param longii
	 */
	private void setMapToLocation(double latti, double longii,
			String location_name) {

		MarkerOptions myMarkee = new MarkerOptions()
				.position(new LatLng(latti, longii)).title(location_name);
		// Hue 0 gives the red default marker.
		myMarkee.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		googleMap.addMarker(myMarkee);
		// Each marker also moves the camera, so the last one drawn ends up centred.
		showLocation(latti, longii);
	}

	private void showLocation(double latt, double longi) {
		CameraPosition cam = new CameraPosition.Builder()
				.target(new LatLng(latt, longi)).zoom(15).build();
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cam));
	}

	/**
	 * function to start the loaction service and inturn to display google maps
	 */
	private void searchForLocation() {

		IntentFilter intentFilter = new IntentFilter(LOCATION_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		gotLocationReceiver = new GotLocation();
		registerReceiver(gotLocationReceiver, intentFilter);
		Intent i = new Intent(context, SeachLocationForDisplayNearOffers.class);
		// Tells the service which action to answer on; it must match the filter registered above.
		i.putExtra("intentAction", LOCATION_ACTION);
		startService(i);
	}

	private void stopSearchLocation() {
		// Stopping is done by broadcast on this action with the default category, not by
		// stopService.
		Intent intent = new Intent(
				"com.lanlaria.zingclubfreeapp.home.searchoffers.SeachLocationForDisplayNearOffers");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void fetchMoreLocationReceiver(double latti, double longii) {
		IntentFilter intentFilter = new IntentFilter(MORE_LOCATION_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		System.out.println("more location receiver" + latti + longii
				+ userNumber);
		// registered once; the fix that each resume brings reuses it until onDestroy
		if (fetchMoreLocationReceiver == null) {
			fetchMoreLocationReceiver = new FetchMoreLocation();
			registerReceiver(fetchMoreLocationReceiver, intentFilter);
		}
		Intent i = new Intent(context, FetchNearLatLongLocation.class);
		i.putExtra("lattitude", latti);
		i.putExtra("longitude", longii);
		i.putExtra("userNumber", userNumber);
		// Same string as MORE_LOCATION_ACTION; results sent on any other action are not received
		// here.
		i.putExtra("fetch_more_location",
				"com.lanlaria.zingclubfreeapp.home.searchoffers.DisplayNearOffers.fetchMoreLocationReceiver");
		startService(i);
	}

	private class GotLocation extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {

			// Missing extras read as 0.
			currentLattitude = intent.getDoubleExtra("lat", 0);
			currentLongitude = intent.getDoubleExtra("long", 0);
			// A fix with both values at zero, as from the 0 defaults, is ignored; the dialog stays
			// showing and nothing is stored.
			if (currentLattitude != 0 || currentLongitude != 0) {

				setMapToLocation(currentLattitude, currentLongitude,
						"Current Location");
				hideDisplayFetchLocationDialog();
				// Stored before nearby offers are fetched, so the next launch can start from this
				// position.
				storelastKnownLocation(currentLattitude, currentLongitude);
				fetchMoreLocationReceiver(currentLattitude, currentLongitude);

			}

		}

	}

	public class FetchMoreLocation extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			String currentLocationName, currentLocationNumber, currentLocationLatti, currentLocationLongi, currentLocationCountry, currentLocationAddress, currentLocationCategory;
			currentLocationName = intent.getStringExtra("name");
			currentLocationNumber = intent.getStringExtra("contnumber");
			currentLocationLatti = intent.getStringExtra("locationlatti");
			currentLocationLongi = intent.getStringExtra("locationlongi");
			currentLocationCountry = intent.getStringExtra("country");
			currentLocationAddress = intent.getStringExtra("address");
			currentLocationCategory = intent.getStringExtra("category");
			// add into list
			nearLocationLattitude.add(currentLocationLatti);
			nearLocationLongitude.add(currentLocationLongi);
			nearLocationName.add(currentLocationName);
			System.out.println("location count" + nearLocationName.size());

			// Every stored location is drawn again on each broadcast, and the camera ends on the
			// newest one.
			for (int i = 0; i < nearLocationLattitude.size(); i++) {
				// display the offers location
				setMapToLocation(
						Double.parseDouble(nearLocationLattitude.get(i)),
						Double.parseDouble(nearLocationLongitude.get(i)),
						nearLocationName.get(i));
			}
		}

	}
	
	
	//view to guide the user that locations fetching currently
	private void displayFetchLocationDialog()
	{
		locationDisplayFetchWindowDialog=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		locationDisplayFetchWindowView=new TextView(context);
		locationDisplayFetchWindowView.setText("Fetching current Location...");
		setAnimationForLocationDisplayFetchWindowView();
		
		// A system-alert overlay outside the activity window; adding it needs the system alert
		// window permission.
		WindowManager.LayoutParams postView=new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
				);
	// Anchored to the bottom edge and lifted 100 pixels. FLAG_NOT_FOCUSABLE keeps key input with
	// the activity.
	postView.gravity=Gravity.BOTTOM;
	postView.x=0;
	postView.y=100;
	locationDisplayFetchWindowDialog.addView(locationDisplayFetchWindowView,postView);
		
	}
	
	private void setAnimationForLocationDisplayFetchWindowView()

	{

		// Fades from opaque to clear over 500 ms, then back, forever, so one full blink takes 1 s.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //You can manage the time of the blink with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
		locationDisplayFetchWindowView.startAnimation(anim);

	}
	
	/**
	 * function to remove the view from the window if its exist
	 */
	private void hideDisplayFetchLocationDialog()
	{
    try
    {
		if (locationDisplayFetchWindowView != null) 
		{   
			// removeView throws when the view is not attached, for example on the second of the
			// GotLocation and onPause calls; that is ignored.
			locationDisplayFetchWindowDialog.removeView(locationDisplayFetchWindowView);
			
		}

     }
    catch(Exception hidefetchDialogexception)
    {
	
	}
	}
	
	private void displayMapForLastKnownLocation()
	{
		SharedPreferences sp=this.getSharedPreferences(this.getString(R.string.location_shared_preferences), Context.MODE_PRIVATE);
		// The "0" defaults mean nothing is drawn until a location has been stored once.
		String last_know_lat=sp.getString(this.getString(R.string.last_known_location_lat), "0");
		String last_know_long=sp.getString(this.getString(R.string.last_known_location_long), "0");
		
		// An unparsable stored value is ignored, and the map is left unpositioned.
		try
		{
			double latti=Double.parseDouble(last_know_lat);
			double longi=Double.parseDouble(last_know_long);
			if (latti != 0 || longi != 0) {

				setMapToLocation(latti, longi, "Current Location");

			}
		}
		catch(Exception nsme)
		{
			
		}
	}
	
	//append last known location into shared preferences
	private void storelastKnownLocation(double lattitude,double longitude)
	{
		SharedPreferences sp=this.getSharedPreferences(this.getString(R.string.location_shared_preferences), Context.MODE_PRIVATE);
		SharedPreferences.Editor e=sp.edit();
		// Saved as text, so 12.97 becomes "12.97", and read back with Double.parseDouble in
		// displayMapForLastKnownLocation.
		e.putString(this.getString(R.string.last_known_location_lat), String.valueOf(lattitude));
		e.putString(this.getString(R.string.last_known_location_long), String.valueOf(longitude));
		// commit writes synchronously on the main thread.
		e.commit();
	}
}
