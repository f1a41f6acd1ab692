/*
 * Shows a splash screen with a moving progress bar while a background service checks whether a
 * newer app version exists, then opens FirstScreen with the answer. Without internet it only shows
 * an error dialog that closes the activity. With internet it holds a wake lock and runs a timer to
 * drive the bar. It also sends the installed versionCode to CheckForLatestAppVersionUpdateService
 * and registers a receiver on the action string it hands that service. The reply sets
 * isCheckedVersion and isUpdateApp, and checkAndFinishActivity forwards them; onDestroy
 * unregisters the receiver and stops the timer and wake lock.
 */
package com.lanlaria.zingclubfreeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CheckForAppUpdatesActivity extends Activity{
	private Timer timer;
	/**
	 * Starts false, so the first tick at 0 takes the else branch, adds 5 and switches to
	 * increasing.
	 */
	private boolean isIncreaseProgress;
	private ProgressBar horizontalBar;
	private int horizontalPercentage=0;
	private Context context;
	protected PowerManager.WakeLock mWakeLock;
	private GotVersionType gotVersionTypeReceiver;
	/**
	 * isCheckedVersion is set only by GotVersionType and gates the hand-off in
	 * checkAndFinishActivity.
	 */
	private boolean isCheckedVersion,isUpdateApp=false;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zing);
		context=this;
		horizontalBar = (ProgressBar)findViewById(R.id.progressBar); 
		if(isInternet())
		{
			startAnimation();
			checkForVersionUpdates();
		}
		else
		{
			displayNoInternetError();
		}
	}
	private boolean isInternet()
	{
		ConnectionDetector cd=new ConnectionDetector(context);
		return cd.isConnectingToInternet();
	}
	private void displayNoInternetError()
	{
		final Dialog customDialog=new Dialog(context);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog);
		// Not cancelable, so the Ok button is the only way out, and it finishes the activity.
		customDialog.setCancelable(false);
		TextView dialogTextView=(TextView) customDialog.findViewById(R.id.dialogTextView);
		Button okButton=(Button) customDialog.findViewById(R.id.ok);
		okButton.setText("Ok");
		dialogTextView.setText(getString(R.string.no_internet_error));
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				finish();
			}
		});
		customDialog.show();
	}
	private void startAnimation()
	{
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Dims but keeps the screen on while the bar animates; released in stopAnimation.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
		timer = new Timer();
		// Runs immediately and then every 100 ms; 20 steps of 5 take the bar from 0 to 100, about
		// two seconds per sweep.
		timer.schedule(new setProgress(), 0, 100);
	}

	private void stopAnimation()
	{
		// onDestroy calls this even when startAnimation never ran, as on the no-internet path,
		// where timer and mWakeLock are null; the resulting exception is swallowed.
		try
		{
			timer.cancel();
			mWakeLock.release();
		}
		catch(Exception e)
		{}
	}
	// moves the progress bar back and forth in steps of 5
	private class setProgress extends TimerTask
	{
		@Override
		public void run() 
		{
			// The TimerTask runs on the Timer's own thread, and views may only be changed on the
			// UI thread.
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{

					// At 100 with isIncreaseProgress true, the else branch drops to 95 and flips
					// the flag; it keeps falling to 0, then climbs again, so the value stays a
					// multiple of 5 within 0..100.
					if(horizontalPercentage < 100 && isIncreaseProgress)
					{
						horizontalPercentage =  horizontalPercentage + 5;
					}
					else
					{

						if(horizontalPercentage > 0)
						{
							isIncreaseProgress = false;
							horizontalPercentage =  horizontalPercentage - 5;
						}
						else
						{
							horizontalPercentage =  horizontalPercentage + 5;
							isIncreaseProgress = true;
						}
					}
					horizontalBar.setProgress(horizontalPercentage); 
				}
			});
		}
	}
	private void checkForVersionUpdates()
	{
		// Stays 0 if the package lookup throws, and 0 means no version request is made.
		int versionCode=0;
		try 
		{
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String version = info.versionName;
			versionCode=info.versionCode;
			System.out.println("version code is:"+version+info.versionCode);
		} 
		catch (Exception e) 
		{
		}
		if(versionCode!=0)
		{
			// The same string is the receiver's filter and the service's reply action, and both
			// sides add CATEGORY_DEFAULT, so the reply reaches this receiver.
			String checkUpdatesAction="com.lanlaria.zingclubfreeapp.CheckForAppUpdatesActivity.GotVersionType";
			IntentFilter walletBalanceIntentFilter=new IntentFilter(checkUpdatesAction);
			walletBalanceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			gotVersionTypeReceiver=new GotVersionType();
			// Registered before startService so a fast reply is not missed.
			registerReceiver(gotVersionTypeReceiver, walletBalanceIntentFilter);
			Intent intent=new Intent(context, CheckForLatestAppVersionUpdateService.class);
			intent.putExtra("intentAction", checkUpdatesAction);
			intent.putExtra("currentVersion", versionCode);
			startService(intent);
		}
	}
	private class GotVersionType extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			isCheckedVersion=true;
			// Any reply counts as checked; error replies from the service carry isUpdateApp false,
			// so FirstScreen still opens, just without the update dialog.
			isUpdateApp=intent.getBooleanExtra("isUpdateApp", false);
			System.out.println(" in GotVersionType isUpdateApp:"+intent.getBooleanExtra("isUpdateApp", false));
			checkAndFinishActivity();
		}
	}
	private void checkAndFinishActivity()
	{
		if(isCheckedVersion)
		{
			System.out.println(" in get user details isUpdateApp:"+isUpdateApp);
			Intent intent=new Intent(this,FirstScreen.class);
			intent.putExtra("isUpdateApp", isUpdateApp);
			startActivity(intent);
			finish();
		}
	}
	private void unRegisterGotVersionType()
	{
		try
		{
			// Throws if the receiver was never registered (no internet or versionCode 0); that is
			// swallowed.
			unregisterReceiver(gotVersionTypeReceiver);
		}
		catch(Exception e)
		{}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterGotVersionType();
		stopAnimation();
	}
}
