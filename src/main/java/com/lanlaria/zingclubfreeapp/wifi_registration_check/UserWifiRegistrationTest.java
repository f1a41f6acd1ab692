/*
 * Reports a finished Wi-Fi registration in the background: each intent reads the stored user
 * mobile number from the login session preferences and sends it with a Success status as a GET
 * query, ignoring the reply.
 */
package com.lanlaria.zingclubfreeapp.wifi_registration_check;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanlaria.zingclubfreeapp.R;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserWifiRegistrationTest extends IntentService {

    private String checkWifiRegistrationSuccessUrl = "https://wifiportal.example/wi_fi_data/app_installed.php";

    /**
     * The name labels the worker thread that handles intents.
     */
    public UserWifiRegistrationTest() {
        super("UserWifiRegistrationCheck");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sp = getSharedPreferences(getString(R.string.login_session_file_name), Context.MODE_PRIVATE);
        HttpClient httpclient = new DefaultHttpClient();
        try{
            HttpPost httppost = new HttpPost(checkWifiRegistrationSuccessUrl);
            // With no stored user, "0" is sent, giving ...?user_mobileno=0&status=Success.
            String geturi  = checkWifiRegistrationSuccessUrl+ "?user_mobileno=" +sp.getString(getString(R.string.user_session_name),"0")+"&status=Success";
            HttpGet request = new HttpGet(geturi);
            httpclient.execute(request);
        }
        catch (Exception e){
            // Failures are only logged and never retried.
            e.printStackTrace();
        }
        finally {
            // Runs even after an exception, releasing this intent's client connections.
            httpclient.getConnectionManager().shutdown();
        }
    }


}
