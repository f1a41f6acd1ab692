// Stand-in for the GCM client library's GCMRegistrar (not available here; no push service can be
// reached). register() hands out a registration id made on this phone and delivers it the way the
// push service does: a REGISTRATION intent with extra "registration_id", started on the app's
// <package>.GCMIntentService, whose GCMBaseIntentService stores it and calls onRegistered.
// unregister() delivers an "unregistered" REGISTRATION intent the same way. The ids and the sender
// id registered with (under "sender_id", for the push service's part in the tests) are kept in
// SharedPreferences; the "registered on server" flag is read from there, and nothing sets it.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_MESSAGE_TYPE = "message_type";
	static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	static final String EXTRA_TOTAL_DELETED = "total_deleted";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_ON_SERVER = "registered_on_server";

	private GCMRegistrar() {
	}

	/** Nothing to check: this phone can receive pushes. */
	public static void checkDevice(Context context) {
	}

	/** Nothing to check: the app's manifest is taken as set up for pushes. */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = getRegistrationId(context);
		if (registrationId.length() == 0) {
			registrationId = UUID.randomUUID().toString();
		}
		preferences(context).edit().putString("sender_id", senderIds[0]).commit();
		Intent intent = serviceIntent(context, ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	public static void unregister(Context context) {
		Intent intent = serviceIntent(context, ACTION_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		context.startService(intent);
	}

	/** The stored registration id, or "" when this phone is not registered. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(KEY_ON_SERVER, false);
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
	}

	/** An intent addressed to the app's <package>.GCMIntentService. */
	static Intent serviceIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		return intent;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
