/*
 * create copies one product's fields out of the response list into the argument Bundle.
 * onCreateView reads them back to fill the text views and load the image. The button calls
 * addToCart, which builds a GET query from the same Bundle, runs AsyncDataRetrieve and toasts the
 * result. The fragment keeps no fields, so everything a page shows comes from its arguments.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvelio.async.AsyncDataRetrieve;
import com.alvelio.async.IAsyncListener;
import com.alvelio.async.ResponseType;
import com.alvelio.async.WebserviceParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.home.retial_partners.common.NetworkConnectionManager;
import com.lanlaria.zingclubfreeapp.home.retial_partners.common.RetailPartnersConstants;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.AddItemToCartVO;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.ProductDetailsVO;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo.ProductsListResponseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * One page of the products slide: a product's image, name, price and description, and a button
 * that adds one piece of it to the user's cart.
 */
public class ScreenSlidePageFragment extends Fragment {

	/**
	 * Keys for values that have no RetailPartnersConstants name. All other values are stored under
	 * the constants that addToCart also uses as query parameter names.
	 */
	private static final String ARG_PAGE = "page";
	private static final String ARG_PRODUCT_IMAGE = "product_image";
	private static final String ARG_PRODUCT_DESCRIPTION = "product_description";

	/**
	 * The product is kept in the arguments, so the page can be rebuilt from saved state.
	 */
	public static ScreenSlidePageFragment create(int pageNumber,
			ProductsListResponseVo productsListResponseVo, String mobileNumber,
			String retailId, String categoryId) {
		// pageNumber indexes the result list directly, so it must lie between 0 and size−1.
		// Otherwise get throws IndexOutOfBoundsException, and a null result throws
		// NullPointerException.
		ProductDetailsVO product = productsListResponseVo.getResult().get(pageNumber);
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		args.putString(RetailPartnersConstants.PRODUCT_ID_PARAM, product.getProductId());
		args.putString(RetailPartnersConstants.PRODUCT_NAME_PARAM, product.getProductName());
		args.putString(RetailPartnersConstants.PRODUCT_PRICE_PARAM, product.getProductPrice());
		args.putString(ARG_PRODUCT_IMAGE, product.getProductImage());
		args.putString(ARG_PRODUCT_DESCRIPTION, product.getProductDescription());
		args.putString(RetailPartnersConstants.USER_MOBILE_NO_PARAM, mobileNumber);
		args.putString(RetailPartnersConstants.RETAIL_ID_PARAM, retailId);
		args.putString(RetailPartnersConstants.CATEGORY_ID_PARAM, categoryId);
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
		// Declared final so the click listener below can capture it and pass it to addToCart.
		final Bundle args = getArguments();

		((TextView) rootView.findViewById(R.id.screen_slide_product_name)).setText(args
				.getString(RetailPartnersConstants.PRODUCT_NAME_PARAM));
		((TextView) rootView.findViewById(R.id.screen_slide_product_price)).setText(getString(R.string.rupeeSymbol)
				+ args.getString(RetailPartnersConstants.PRODUCT_PRICE_PARAM));
		((TextView) rootView.findViewById(R.id.screen_slide_product_description)).setText(args
				.getString(ARG_PRODUCT_DESCRIPTION));

		// Same one-time init guard as in RetailersGridActivity, since ImageLoader is a shared
		// singleton.
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true).build();
		imageLoader.displayImage(args.getString(ARG_PRODUCT_IMAGE),
				(ImageView) rootView.findViewById(R.id.screen_slide_product_image), options);

		Button addToCartBtn = rootView.findViewById(R.id.screen_slide_add_to_cart_btn);
		addToCartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole argument Bundle is passed along, because the query parameters are read
				// from it.
				addToCart(args);
			}
		});
		return rootView;
	}

	private void addToCart(Bundle args) {
		// The values are joined as stored. Mobile 9876543210, retail 5, category 2 and product 17
		// give ADD_ITEM_TO_CART_URL followed by "?" and each constant "=" its value, joined by
		// "&". A missing argument is concatenated as the text "null".
		final String url = RetailPartnersConstants.ADD_ITEM_TO_CART_URL
				+ "?" + RetailPartnersConstants.USER_MOBILE_NO_PARAM + "=" + args.getString(RetailPartnersConstants.USER_MOBILE_NO_PARAM)
				+ "&" + RetailPartnersConstants.RETAIL_ID_PARAM + "=" + args.getString(RetailPartnersConstants.RETAIL_ID_PARAM)
				+ "&" + RetailPartnersConstants.CATEGORY_ID_PARAM + "=" + args.getString(RetailPartnersConstants.CATEGORY_ID_PARAM)
				+ "&" + RetailPartnersConstants.PRODUCT_ID_PARAM + "=" + args.getString(RetailPartnersConstants.PRODUCT_ID_PARAM);
		Log.d("kar", "ADD_ITEM_TO_CART_URL : " + url);
		// The full url also serves as the key the callback uses to find the response in the map.
		WebserviceParams params = new WebserviceParams(url);
		params.setHttpMethod(HttpMethod.GET);
		params.setResponseType(ResponseType.PLAIN_TEXT);
		params.setExpectedResponseClass(String.class);
		List<WebserviceParams> paramsList = new ArrayList<WebserviceParams>();
		paramsList.add(params);

		AsyncDataRetrieve asyncDataRetrieve = new AsyncDataRetrieve(getActivity(), new IAsyncListener() {
			@Override
			public void onDataRetrieve(Map<String, ResponseEntity<?>> map, boolean isCacheUsed) {
				// The reply can arrive after the fragment is detached. getActivity() is then null,
				// and no Context is left for the Toast, so the callback returns early.
				if (getActivity() == null) {
					return;
				}
				AddItemToCartVO addItemToCartVO = null;
				// A parse failure is only logged and leaves addItemToCartVO null, so the user sees
				// the failure message.
				try {
					if (map != null && map.get(url) != null && map.get(url).getBody() != null) {
						addItemToCartVO = new Gson().fromJson((String) map.get(url).getBody(), AddItemToCartVO.class);
					}
				} catch (Exception e) {
					Log.d("kar", "exception" + e.getMessage());
				}
				String message;
				// A server message takes priority over status. With no message, a status of "TRUE"
				// in any case gives "Added to cart", and "false" or null gives the failure text.
				if (addItemToCartVO == null) {
					message = "Failed to add to cart";
				} else if (addItemToCartVO.getMesssge() != null) {
					message = addItemToCartVO.getMesssge();
				} else if ("true".equalsIgnoreCase(addItemToCartVO.getStatus())) {
					message = "Added to cart";
				} else {
					message = "Failed to add to cart";
				}
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		});
		// When offline, no request is made and only the no-internet error is shown.
		if (NetworkConnectionManager.isInternet(getActivity())) {
			asyncDataRetrieve.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsList);
		} else {
			NetworkConnectionManager.displayNoInternetError(getActivity());
		}
	}

}
