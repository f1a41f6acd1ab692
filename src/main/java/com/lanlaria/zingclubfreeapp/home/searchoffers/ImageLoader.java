package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads list images off the main thread, cached in memory and on disk, through Universal Image
 * Loader's shared instance.
 */
public class ImageLoader {

	/** Offer images come as prefix + size + suffix; DisplaySpecificPlace uses the same "80". */
	private static final String IMAGE_SIZE = "80";
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImageLoader(Context context) {
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).build();
	}

	public void DisplayImage(String imageUrlPrefix, String imageUrlSuffix, ImageView imageView) {
		DisplayImage(imageUrlPrefix + IMAGE_SIZE + imageUrlSuffix, imageView);
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
	}
}
