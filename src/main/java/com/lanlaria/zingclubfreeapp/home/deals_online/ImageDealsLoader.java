package com.lanlaria.zingclubfreeapp.home.deals_online;

import android.content.Context;

import com.lanlaria.zingclubfreeapp.home.searchoffers.ImageLoader;

/**
 * Deal images load the same way as offer images.
 */
public class ImageDealsLoader extends ImageLoader {

	public ImageDealsLoader(Context context) {
		super(context);
	}
}
