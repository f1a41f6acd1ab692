// Stand-in for the GCM client library's GCMBaseIntentService (not available here): the base of
// the app's GCMIntentService. It handles the intents that GCMRegistrar and GCMBroadcastReceiver
// start it with: REGISTRATION stores (or clears) the registration id and calls onRegistered (or
// onUnregistered, or onError / onRecoverableError); RECEIVE calls onMessage, or onDeletedMessages
// when message_type is deleted_messages.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Says whether registration should be tried again; this stand-in never retries on its own. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(this, registrationId);
				onRegistered(this, registrationId);
			} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
				String old = GCMRegistrar.getRegistrationId(this);
				GCMRegistrar.setRegistrationId(this, "");
				onUnregistered(this, old);
			} else if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				onRecoverableError(this, error);
			} else if (error != null) {
				onError(this, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if (GCMRegistrar.MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
				int total = 0;
				String count = intent.getStringExtra(GCMRegistrar.EXTRA_TOTAL_DELETED);
				if (count != null) {
					try {
						total = Integer.parseInt(count);
					} catch (NumberFormatException e) {
						total = 0;
					}
				}
				onDeletedMessages(this, total);
			} else {
				onMessage(this, intent);
			}
		}
	}
}
