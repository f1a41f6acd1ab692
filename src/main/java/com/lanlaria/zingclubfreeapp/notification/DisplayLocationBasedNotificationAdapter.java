/*
 * Binds each offer row by reading the text and the image URL at the same position from two
 * parallel lists. The base ArrayAdapter receives only the text list, so the row count follows
 * offersTexts, and the image list must be at least as long. getView reuses a recycled row when one
 * is supplied and otherwise inflates support_display_location_notification. It then sets the text
 * and passes the URL and the ImageView to ImageLoader.
 */
package com.lanlaria.zingclubfreeapp.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.home.searchoffers.ImageLoader;

import java.util.ArrayList;

/**
 * ArrayAdapter class for displaying the offers in the DisplayLocationBasedNotification activity
 *
 */
public class DisplayLocationBasedNotificationAdapter extends ArrayAdapter {
	private ArrayList<String> offersTexts;
	private ArrayList<String> offersImages;
	private Context context;
	public ImageLoader imageLoader;
	public DisplayLocationBasedNotificationAdapter(Context context,
			int resource, ArrayList<String> offersTexts,
			ArrayList<String> offersImages) {
		super(context, resource, offersTexts);
		this.context = context;
		this.offersTexts = offersTexts;
		this.offersImages = offersImages;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(
					R.layout.support_display_location_notification, null);
		}
		TextView offerTextView = (TextView) convertView
				.findViewById(R.id.offer_text);
		ImageView offerstImageView = (ImageView) convertView
				.findViewById(R.id.offer_image);

		offerTextView.setText(offersTexts.get(position));
		imageLoader
				.DisplayImage(offersImages.get(position), offerstImageView);
		return convertView;
	}
}
