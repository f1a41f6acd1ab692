/*
 * Runs a loading screen that gathers what the user page needs before opening it. With internet, it
 * starts an animated progress bar under a screen-dim wake lock, then starts three background
 * services: member type, wallet balance and app version check. Each service answers by broadcast
 * on its own action, and the three receivers set a flag each and call checkAndFinishActivity. Once
 * all three flags are true, that method opens UserPage in a fresh task with the collected values.
 * Without internet, or when the member type request fails, a dialog is shown and closing it
 * finishes the activity.
 */
package com.lanlaria.zingclubfreeapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.home.transferfunds.FetchWalletAmount;
import com.lanlaria.zingclubfreeapp.service.FetchMemberTypeService;

import java.util.Timer;
import java.util.TimerTask;

public class GetUserDetailsAndLogin extends Activity{
    private String balance;
    /**
     * These three flags together gate the move to UserPage. Each receiver sets only its own flag.
     */
    private  boolean isGotWalletBalance;
    private  boolean isGotMemberType;
    private  boolean isCheckedVersion;
    private Context context ;
    protected PowerManager.WakeLock mWakeLock;
    private ProgressBar horizontalBar;
    private String userNumber ;
    private String memberType;
    private Timer timer;
    /**
     * Direction of the progress bar's bounce: true while counting up.
     */
    private boolean isIncreaseProgress;
    private final String GOT_MEMBER_TYPE_ACTION="com.lanlaria.zingclubfreeapp.GetUserDetailsAndLogin.GotMemeberType";
    private final String GOT_WALLET_BALANCE_ACTION="com.lanlaria.zingclubfreeapp.GetUserDetailsAndLogin.GotWalletBalance";
    private GotMemeberType gotMemeberTypeReceiver;
    private GotWalletBalance gotWalletBalanceReceiver;
    /**
     * Passed to UserPage as is; nothing in this class changes it.
     */
    private boolean connectInternet = false;
    private GotVersionType gotVersionTypeReceiver;
    private boolean isUpdateApp = false;
    /**
     * Progress value from 0 to 100, changed only on the UI thread by setProgress.
     */
    private int horizontalPercentage = 0;


    @SuppressLint({ "Wakelock", "InvalidWakeLockTag" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zing);
        context = this;
        horizontalBar = (ProgressBar)findViewById(R.id.progressBar);
        // Every fetch and the animation start only when a connection exists. Otherwise the timer,
        // wake lock and receivers stay null, and the cleanup helpers' catch blocks absorb that in
        // onDestroy.
        if(isInternet()){
            startAnimation();
            // userNumber must be read before the fetches, because each fetch puts it into its
            // service intent.
            getValuesFromPreviousActivity();
            fetchMemberType();
            fetchWalletBalance();
            checkForVersionUpdates();
        }else {
            displayNoInternetError();
        }




    }

    private void startAnimation(){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Tag");
        // Keeps the screen on, dimmed, while loading. stopAnimation releases it.
        mWakeLock.acquire();

        timer = new Timer();
        // Ticks every 100 ms with no delay. The Timer thread only posts work to the UI thread.
        timer.schedule(new setProgress(),0,100);
    }

    private void stopAnimation(){
        // On the no-internet path timer and mWakeLock are null, and the catch absorbs the
        // resulting exception.
        try{
            timer.cancel();
            mWakeLock.release();
        }catch(Exception e){}
    }

    private void getValuesFromPreviousActivity(){
        userNumber = getIntent().getStringExtra("userNumber");
    }



    private void fetchMemberType(){
        IntentFilter intentFilter = new IntentFilter(GOT_MEMBER_TYPE_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        gotMemeberTypeReceiver = new GotMemeberType();
        // The receiver is registered before the service starts, so the reply cannot arrive
        // unheard. Only senders holding the app's C2D_MESSAGE permission can deliver to it.
        registerReceiver(gotMemeberTypeReceiver, intentFilter, Manifest.permission.C2D_MESSAGE, null);
        Intent intent = new Intent(context, FetchMemberTypeService.class);
        intent.putExtra("userNumber",userNumber);
        // FetchMemberTypeService reads its reply action from "intentAction", while
        // FetchWalletAmount below uses "broadcast_string".
        intent.putExtra("intentAction",GOT_MEMBER_TYPE_ACTION);
        startService(intent);
    }

    private void fetchWalletBalance(){
        IntentFilter walletBalanceIntentFilter = new IntentFilter(GOT_WALLET_BALANCE_ACTION);
        walletBalanceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        gotWalletBalanceReceiver = new GotWalletBalance();
        // Same permission rule as the member type receiver.
        registerReceiver(gotWalletBalanceReceiver, walletBalanceIntentFilter, Manifest.permission.C2D_MESSAGE, null);
        Intent intent = new Intent(context,FetchWalletAmount.class);
        intent.putExtra("userNumber",userNumber);
        intent.putExtra("broadcast_string",GOT_WALLET_BALANCE_ACTION);
        startService(intent);
    }

    private class GotMemeberType extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With status false, the "result" text doubles as the error message shown to the user.
            boolean status = intent.getBooleanExtra("status", false);
            String memberTypeResponse = intent.getStringExtra("result");
            if(status){
                SharedPreferences sp=getSharedPreferences(getString(R.string.login_session_file_name),MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                editor.putString(getString(R.string.member_type),memberTypeResponse);
                // commit writes synchronously and returns whether the write worked. The member
                // type flag is set only after a successful save, so UserPage never opens without a
                // stored member type.
                if(editor.commit()){
                    isGotMemberType = true;
                    memberType  = memberTypeResponse;
                    checkAndFinishActivity();
                }else {
                    loginError("Unable to login");
                }


            } else {
                loginError(memberTypeResponse);

            }

        }
    }

    private void loginError(String errorMsg)  {

        // Both data receivers are dropped so a late reply cannot call checkAndFinishActivity after
        // the error. The version receiver stays registered until onDestroy.
        unRegisterWalletReceiver();
        unRegisterMemberTypeReceiver();
        stopAnimation();
        final Dialog customDialog = new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog);
        TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
        Button okButton = (Button)customDialog.findViewById(R.id.ok);
        okButton.setText("Close");
        dialogTextView.setText(errorMsg);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog.dismiss();
                finish();
            }
        });
        customDialog.show();
        // This repeats the earlier unregister, which throws IllegalArgumentException. The helper's
        // catch absorbs it.
        unRegisterWalletReceiver();

    }

    private void checkForVersionUpdates(){
        // Stays 0 if the package lookup throws, and the check below is then skipped.
        int currentVersion = 0;
        try{
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            String model = info.versionName;
            currentVersion = info.versionCode;
            System.out.println("version code is:"+model+info.versionCode);

        }catch(Exception e){

        }

        // A non-zero version code is sent as the int extra "currentVersion", and the reply comes
        // back on CHECK_UPDATES_ACTION.
        if(currentVersion != 0){
            final String CHECK_UPDATES_ACTION  = "com.lanlaria.zingclubfreeapp.GetUserDetailsAndLogin.GotVersionType";
            IntentFilter walletBalanceIntentFilter = new IntentFilter(CHECK_UPDATES_ACTION);
            walletBalanceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            gotVersionTypeReceiver = new GotVersionType();
            registerReceiver(gotVersionTypeReceiver, walletBalanceIntentFilter, Manifest.permission.C2D_MESSAGE, null);
            Intent intent = new Intent(context,CheckForLatestAppVersionUpdateService.class);
            intent.putExtra("intentAction",CHECK_UPDATES_ACTION);
            intent.putExtra("currentVersion",currentVersion);
            startService(intent);
        }
    }

    private void unRegisterGotVersionType(){
        try{
            unregisterReceiver(gotVersionTypeReceiver);
        }catch(Exception e){}
    }

    private class GotVersionType extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCheckedVersion = true;
            // If the extra is missing, this defaults to no update.
            isUpdateApp = intent.getBooleanExtra("isUpdateApp",false);
            System.out.println(" in GotVersionType isUpdateApp:"+intent.getBooleanExtra("isUpdateApp", false));
            checkAndFinishActivity();
        }
    }

    private class GotWalletBalance extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The balance may be null if the extra is absent, yet the flag is still set, so a
            // missing balance does not block the move.
            balance = intent.getStringExtra("balance");
            isGotWalletBalance = true;
            checkAndFinishActivity();

        }
    }

    private void checkAndFinishActivity(){
        // Runs after each reply, in any order, and does something only on the last of the three.
        // CLEAR_TASK takes effect only together with NEW_TASK, so UserPage starts with an empty
        // back stack. userNumber is sent under the key "userName".
        if(isGotWalletBalance && isGotMemberType && isCheckedVersion){
            System.out.println(" in get user details isUpdateApp:"+isUpdateApp);
            Intent intent = new Intent(context,UserPage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("userName",userNumber);
            intent.putExtra("memberType",memberType);
            intent.putExtra("connect_internet", connectInternet);
            intent.putExtra("balance",balance);
            intent.putExtra("isUpdateApp",isUpdateApp);
            startActivity(intent);
            finish();
        }
    }

    private class setProgress extends TimerTask{
        public void run(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Bounces between 0 and 100 in steps of 5. From 0 the else branch gives 5 and
                    // sets rising. Rising continues to 100, where the first test fails and the
                    // middle branch gives 95 and turns falling. Falling continues down to 0, and
                    // the cycle repeats. That is 20 steps each way, about 4 seconds per round trip
                    // at 100 ms a tick.
                    if(horizontalPercentage > 0 && horizontalPercentage < 100 && isIncreaseProgress){
                        horizontalPercentage = horizontalPercentage+5;
                    }else if(horizontalPercentage >0){
                        isIncreaseProgress = false;
                        horizontalPercentage = horizontalPercentage-5;
                    }else {
                        horizontalPercentage = horizontalPercentage+5;
                        isIncreaseProgress = true;
                    }
                    horizontalBar.setProgress(horizontalPercentage);
                }
            });

        }
    }

    private void unRegisterWalletReceiver(){
        // Unregistering a receiver that is null or already removed throws, and the catch lets
        // cleanup run more than once.
        try{
            unregisterReceiver(gotWalletBalanceReceiver);
        }catch(Exception e){}
    }

    private void unRegisterMemberTypeReceiver(){
        try{
            unregisterReceiver(gotMemeberTypeReceiver);
        }catch(Exception e){}
    }

    @Override
    public void onDestroy(){
        // Every cleanup helper catches its own exception, so all four run whichever path onCreate
        // took.
        super.onDestroy();
        unRegisterWalletReceiver();
        unRegisterMemberTypeReceiver();
        stopAnimation();
        unRegisterGotVersionType();
    }

    private boolean isInternet(){
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }

    private void displayNoInternetError(){
        final Dialog customDialog = new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog);
        // Not cancelable, so the only way out is the button, which finishes the activity.
        customDialog.setCancelable(false);
        TextView dialogTextView = (TextView) customDialog.findViewById(R.id.dialogTextView);
        Button okButton = (Button)customDialog.findViewById(R.id.ok);
        okButton.setText("Ok");
        dialogTextView.setText(getString(R.string.no_internet_error));
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog.dismiss();
                finish();
            }
        });
        customDialog.show();
    }

}
