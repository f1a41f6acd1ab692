/*
 * Shows an advertisement as a dialog that cannot be cancelled, downloads its image on a background
 * thread, and closes the ad after a delay. onCreate reads the image URL from the launching intent
 * and calls showAd. showAd inflates the dialog layout and hands its ImageView and ProgressBar to a
 * FetchImage runnable. FetchImage decodes the bitmap, posts it to the UI thread, then schedules
 * CloseAdvertisements, which passes the activity context to DisplayAds.closeAd.
 */
package com.lanlaria.zingclubfreeapp.advertisements;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanlaria.zingclubfreeapp.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class PopUpAd extends CloseAd
{
	Context context;
	FetchImage fetchImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		String image_url=getIntent().getStringExtra("ad");
		String adText=getIntent().getStringExtra("adText");

		showAd(image_url,adText);
	}


	private void showAd(String image_url,String adText) 
	{
		ImageView image_banner;
		ProgressBar progresBar;
		AlertDialog.Builder ab=new AlertDialog.Builder(context);
		View view=View.inflate(context, R.layout.ad_pop_up, null);
		ab.setView(view);
		ab.setCancelable(false);
		int i=DisplayAds.getAdNumber();
		i=i+1;
		image_banner = (ImageView) view.findViewById(R.id.show_image_banner);
		progresBar= (ProgressBar) view.findViewById(R.id.progressBar1);
		// The download runs on its own thread because Android does not allow network access on the
		// main thread; view updates are posted back through runOnUiThread.
		fetchImage=new FetchImage(image_url, image_banner, progresBar);
		Thread newFetchImageThread=new Thread(fetchImage);
		newFetchImageThread.start();
		ab.create().show();

	}

	private class FetchImage implements Runnable
	{
		String imageUrl=null;
		ImageView image_banner=null;
		Bitmap mIcon =null;
		ProgressBar progresBar;
		public FetchImage(String imageUrl,ImageView image_banner,ProgressBar progresBar)
		{
			this.imageUrl=imageUrl;
			this.image_banner=image_banner;
			this.progresBar=progresBar;
		}
		@Override
		public void run() 
		{
			try {

				InputStream in = new URL(imageUrl).openStream();
				try {
					mIcon = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}

			} catch (Exception e) 
			{
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			// If the URL fails or decoding returns nothing, mIcon stays null and the progress bar
			// keeps showing, but the close timer below is still scheduled.
			if(mIcon!=null)
			runOnUiThread(new Runnable() {
				public void run() {
					image_banner.setImageBitmap(mIcon);
					image_banner.setVisibility(ImageView.VISIBLE);
					progresBar.setVisibility(ProgressBar.GONE);
				}
			});
			
			// The 10000 ms delay starts after the download attempt ends, so a 3-second download
			// closes the ad about 13 seconds after it opened; cancelling the Timer in finally ends
			// its thread once the task has run.
			final Timer timer = new Timer();
			timer.schedule(new CloseAdvertisements() {
				@Override
				public void run() {
					try {
						super.run();
					} finally {
						timer.cancel();
					}
				}
			},10000);
			
			
		}
	}

	private class CloseAdvertisements extends TimerTask
	{

		@Override
		public void run() 
		{
			
			DisplayAds displayAdClass=new DisplayAds();
			displayAdClass.closeAd(context);
		}
	}
}
