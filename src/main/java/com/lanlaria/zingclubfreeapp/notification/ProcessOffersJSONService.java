/*
 * Parses an offers JSON string in the background, sends each offer back to the caller as a
 * broadcast, and then sends one closing broadcast. The caller names both actions in the intent
 * extras, and every broadcast is limited to this app's package and carries CATEGORY_DEFAULT. Each
 * element of the result array yields an update with img_url and mesg. The finish broadcast carries
 * a flag and a message: true with Success after the loop. It is false with a message for an empty
 * array, a missing result key, a null input or any exception.
 */
package com.lanlaria.zingclubfreeapp.notification;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service class to process the json string for displaying the location based
 * notifications
 *
 */
public class ProcessOffersJSONService extends IntentService {

	public ProcessOffersJSONService() {
		super("ProcessOffersJSONService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String JSONString = intent.getStringExtra("jsonString");
		String updateIntentAction = intent.getStringExtra("intentUpdateAction");
		String finishIntentAction = intent.getStringExtra("intentAction");
		if (JSONString != null) {
			try {
				JSONObject jsonObject = new JSONObject(JSONString);
				if (jsonObject.has("result")) {
					JSONArray resultArray = jsonObject.getJSONArray("result");
					// For example, a result array of two offers sends two updates and then a
					// finish with true, while an empty array sends only a finish with false.
					if (resultArray.length() >= 1) {
						for (int i = 0; i < resultArray.length(); i++) {
							JSONObject offersObject = resultArray.getJSONObject(i);
							// getString throws when img_url or mesg is missing, so an offer
							// lacking either stops the loop; updates already sent stay delivered
							// and the catch sends a failed finish.
							String imageUrl = offersObject.getString("img_url");
							String offerText = offersObject.getString("mesg");
							System.out.println("offertext:"+offerText);
							sendUpdatedResponse(updateIntentAction, imageUrl,
									offerText);
						}		
						System.out.println("sending finish response");
						sendFinishResponse(finishIntentAction, true,"Success");
					} else {
						sendFinishResponse(finishIntentAction, false,
								"No offers near you");
					}

				} else {
					sendFinishResponse(finishIntentAction, false,
							"Sorry, unable to fetch the offers");
				}

			} catch (Exception e) {
				e.printStackTrace();
				sendFinishResponse(finishIntentAction, false,
						"Sorry, unable to fetch the offers");
			}
		} else {
			sendFinishResponse(finishIntentAction, false,
					"Sorry, unable to fetch the offers");
		}

	}

	private void sendFinishResponse(String finishIntentAction, boolean flag,
			String response) {
		Intent intent = new Intent(finishIntentAction);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("flag", flag);
		intent.putExtra("response", response);
		sendBroadcast(intent);
	}


	private Bitmap getBitmap(String urlString) {
		Bitmap mIcon = null;
		try {
			InputStream in = new URL(urlString).openStream();
			mIcon = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		return mIcon;
	}

	private void sendUpdatedResponse(String action, String image,
			String offerText) {
		Intent intent = new Intent(action);
		// Each update goes out as its own broadcast, so the activity receives offers one at a time
		// and in array order.
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("image", image);
		intent.putExtra("offerText", offerText);
		sendBroadcast(intent);

	}
}
