package com.lanlaria.zingclubfreeapp.service;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The member type lookup of FetchMemberTypeService, sent with the new member's details so the
 * server stores them. Reads extras "fetch_intent_action", "mobileNumber" and the optional "email",
 * "passWord", "customerId", "guid"; replies on that action with "memType" (null on failure).
 */
public class StoreSignUpInZing extends FetchMemberTypeService {

	public StoreSignUpInZing() {
		super("StoreSignUpInZing");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		addIfPresent(nameValuePairs, "user_emailid", intent.getStringExtra("email"));
		addIfPresent(nameValuePairs, "password", intent.getStringExtra("passWord"));
		addIfPresent(nameValuePairs, "customer_id", intent.getStringExtra("customerId"));
		addIfPresent(nameValuePairs, "googleappguid", intent.getStringExtra("guid"));
		String memberType = fetchMemberType(intent.getStringExtra("mobileNumber"), nameValuePairs);

		Intent reply = new Intent(intent.getStringExtra("fetch_intent_action"));
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("memType", memberType);
		sendBroadcast(reply);
	}

	private void addIfPresent(List<NameValuePair> nameValuePairs, String name, String value) {
		if (value != null) {
			nameValuePairs.add(new BasicNameValuePair(name, value));
		}
	}
}
