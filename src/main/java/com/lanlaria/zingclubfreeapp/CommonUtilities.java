package com.lanlaria.zingclubfreeapp;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants, plus a helper that broadcasts a message to any UI registered for
 * DISPLAY_MESSAGE_ACTION.
 */
public class CommonUtilities {

    // server registration url
    static final String SERVER_URL = "https://wavepoint.example/mobile_app/new_register_app.php";
    
    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID"; 

    /**
     * Tag used on log messages.
     */
    static final String TAG = "Wavepoint App";

    static final String DISPLAY_MESSAGE_ACTION =
            "com.lanlaria.zingclubfreeapp.gcm.DISPLAY_MESSAGE";

    /**
     * Used as the extra's key, not as text. Receivers must read the message with this same
     * constant.
     */
    static final String EXTRA_MESSAGE = "hi..";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        System.out.println("message in commonutilities"+message);
    	Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
