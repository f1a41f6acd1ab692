/*
 * Keys shared by the payment code: WebViewActivity uses them to read launch-intent extras and to
 * name the fields of the RSA key request and the posted payment form.
 */
package com.lanlaria.zingclubfreeapp.userhomepage.addtowallet;

public class AvenuesParams {

	public static final String ACCESS_CODE = "access_code";
	public static final String MERCHANT_ID = "merchant_id";
	public static final String ORDER_ID = "order_id";
	public static final String REDIRECT_URL = "redirect_url";
	public static final String CANCEL_URL = "cancel_url";
	/**
	 * Field for the RSA-encrypted amount and currency string built in WebViewActivity.
	 */
	public static final String ENC_VAL = "enc_val";
	public static final String RSA_KEY_URL = "rsa_key_url";
	public static final String COMMAND = "command";
	public static final String AMOUNT = "amount";
	public static final String CURRENCY = "currency";

}
