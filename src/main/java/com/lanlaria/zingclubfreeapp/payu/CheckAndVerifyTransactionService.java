/*
 * Asks a server whether a payment order completed, working on a worker thread. The intent supplies
 * the check URL, the order id and the reply action. The order id is posted as a form field,
 * processResult reads statusCode from the JSON reply, and sendResponse broadcasts the flag and
 * message back to the caller's receiver inside this app.
 */
package com.lanlaria.zingclubfreeapp.payu;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAndVerifyTransactionService extends IntentService {

    private String intentAction;
    public CheckAndVerifyTransactionService() {
        super("CheckAndVerifyTransactionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        intentAction=intent.getStringExtra("intentAction");
        String orderId=intent.getStringExtra("orderId");
        String checkAndVerifyTransactionUrl=intent.getStringExtra("checkAndVerifyTransactionUrl");

        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(checkAndVerifyTransactionUrl);
            List<NameValuePair> nameValuePairs = new ArrayList<>(6);

            nameValuePairs.add(new BasicNameValuePair("order_id", orderId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            System.out.println("response is:"+result);
            processResult(result);
        }
        catch(JSONException e){
          e.printStackTrace();
          // Caught before the general handler, so a reply that is not JSON or lacks statusCode or
          // statusMsg reports a server error rather than a connection failure.
          sendResponse(false,"Internal server error");
      }

        catch(Exception e){
            e.printStackTrace();
            sendResponse(false,"Unable to connect with server");
        }


    }
    private void processResult(String json) throws JSONException{

        JSONObject jsonObject=new JSONObject(json);

        // getInt also accepts a numeric string, so "0" and 0 both count as success; any other code
        // forwards statusMsg with flag false.
        if(jsonObject.getInt("statusCode")==0){

            sendResponse(true,"success");
        }
        else{

            sendResponse(false,jsonObject.getString("statusMsg"));
        }


    }

    private void sendResponse(boolean flag,String errorMsg){

        Intent intent=new Intent(intentAction);

        // Limiting the broadcast to this app's package keeps it from reaching receivers in other
        // apps.
        intent.setPackage(getPackageName());

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("flag",flag);

        // The extra is named errorMsg even on success, where it holds "success".
        intent.putExtra("errorMsg",errorMsg);

        sendBroadcast(intent);

    }

}
