/*
 * Downloads the image at the "image_url" extra on the IntentService worker thread. It then
 * broadcasts DisplayAdService's image action, carrying a "result" flag and the decoded bitmap.
 */
package com.lanlaria.zingclubfreeapp.advertisements;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class FetchImage extends IntentService {

	public FetchImage() {
		super("FetchImage");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String imageUrl = intent.getStringExtra("image_url");
		String mIntentAction = intent.getStringExtra("intent_action");
		Bitmap mIcon = null;
		boolean converted;
		try {

			InputStream in = new URL(imageUrl).openStream();
			try {
				mIcon = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// converted is false both when decoding yields null and when the download throws; the
			// broadcast is sent in either case.
			converted = mIcon != null;
		} catch (Exception e) {
			e.printStackTrace();
			converted = false;
		}
		System.out.println("bitmap image converted");
		Intent passImage = new Intent(
				"com.lanlaria.zingclubfreeapp.advertisements.DisplayAdService.RetrievedImage");
		passImage.addCategory(Intent.CATEGORY_DEFAULT);
		passImage.putExtra("result", converted);
		// The bitmap travels as a Parcelable extra, so its size is bound by the binder transaction
		// limit.
		passImage.putExtra("BitmapImage", mIcon);
		sendBroadcast(passImage);
	}

}
