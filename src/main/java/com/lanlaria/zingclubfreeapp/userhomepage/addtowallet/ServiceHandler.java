/*
 * Each call makes a new client, sends one request and returns the whole response body as a string.
 */
package com.lanlaria.zingclubfreeapp.userhomepage.addtowallet;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/*
 * plain http call used by WebViewActivity and RechargeForFreeWifi
 * method 2 posts the params as a form, any other method sends them as a GET query
 * */
public class ServiceHandler {

	public String makeServiceCall(String url, int method, List<NameValuePair> params) {

		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;

			// Any value other than 2, including 1, takes the GET branch.
			if (method == 2) {

				HttpPost httppost = new HttpPost(url);
				if (params != null) {
					httppost.setEntity(new UrlEncodedFormEntity(params));
				}
				response = httpclient.execute(httppost);
			} else {

				if (params != null) {
					// The params are form-encoded onto the query; for example, a=1 and b=2 give
					// url?a=1&b=2.
					url += "?" + URLEncodedUtils.format(params, "utf-8");
				}
				response = httpclient.execute(new HttpGet(url));
			}
			return EntityUtils.toString(response.getEntity());

		} catch (Exception e) {

			e.printStackTrace();
			// Null only means an exception was thrown; a reply with an error status still returns
			// its body.
			return null;
		}
	}
}
