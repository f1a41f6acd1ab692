/*
 * Holds the fixed strings for the retail partners module: the web service addresses and the
 * request parameter keys. Each address is built by joining PROTOCOL, IP_ADDRESS and "/icashcard",
 * then adding one script path. Every member is a static final String made only of literals, so
 * Java inlines the values into the code that uses them. Callers must be recompiled after any value
 * changes.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.common;

/**
 * Class to hold constant values for the retial partners module
 * 
 *
 */

public class RetailPartnersConstants {

	public static final String IP_ADDRESS = "shop.example";
	public static final String PROTOCOL = "https://";
	/**
	 * With the values shown this is PROTOCOL, then IP_ADDRESS, then "/icashcard", with no slash at
	 * the end, so each endpoint below adds its own leading slash.
	 */
	public static final String BASE_URL = PROTOCOL+ IP_ADDRESS +"/icashcard";
	/**
	 * Every endpoint from here to RETAIL_LIST_WEBSERVICE_URL builds on BASE_URL, so changing the
	 * host or the scheme moves all of them at once.
	 */
	public static final String CATEGORY_LIST_WEBSERVICE_URL = BASE_URL + "/retail_category.php";
	public static final String PRODUCT_DETAILS_LIST_WEBSERVICE_URL = BASE_URL + "/retail_category_list.php";
	public static final String ADD_ITEM_TO_CART_URL=BASE_URL +"/add_to_cart.php";
	public static final String ADD_TO_CART_RETAIL_URL=BASE_URL +"/add_to_cart_retail.php";
	public static final String REMOVE_FROM_CART_URL=BASE_URL +"/add_to_cart_remove.php";
	public static final String ORDER_CART_ITEMS_URL=BASE_URL +"/add_to_cart_order.php";
	public static final String ADD_TO_CART_LIST_URL=BASE_URL +"/add_to_cart_list.php";
	public static final String UPDATE_ITEM_IN_CART_URL=BASE_URL +"/add_to_cart_update.php";
	public static final String RETAIL_LIST_WEBSERVICE_URL = BASE_URL +"/retail_list.php";
	
	public static final String TAG="ZING";
	/**
	 * These keys are used exactly as written, and the set mixes snake_case with camelCase
	 * (walletBalance, userNumber), so copy each one exactly.
	 */
	public static final String CATEGORY_ID_PARAM = "category_id";
	public static final String RETAIL_NAME_PARAM = "retail_name";
	public static final String RETAIL_ID_PARAM = "retail_id";
	public static final String PRODUCT_NAME_PARAM = "product_name";
	public static final String PRODUCT_PRICE_PARAM = "product_price";
	public static final String PRODUCT_ID_PARAM = "product_id";
	public static final String USER_MOBILE_NO_PARAM = "user_mobile_no";
	public static final String SUB_ORDER_ID_PARAM = "sub_order_id";
	public static final String WALLET_AMOUNT_PARAM = "walletBalance";
	public static final String UPDATE_CONTENT_PARAM = "update_content";
	public static final String USER_NUMBER_PARAM = "userNumber";
	
	
}
