/*
 * Activity opened from a notification tap: it shows the text passed in the notification_msg extra
 * and closes itself when the back image is tapped.
 */
package com.lanlaria.zingclubfreeapp.models;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

public class DisplaNotification extends Activity {

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    setContentView(R.layout.display_notification);
    // Keeps the status bar visible by adding the force-not-fullscreen flag and clearing the
    // fullscreen flag.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Each Notifications method that targets this activity fills in this extra.
    String notificationMsg = getIntent().getStringExtra("notification_msg");
    TextView notificationTextView = (TextView) findViewById(R.id.notification_text);
    notificationTextView.setText(notificationMsg);

    ImageView backButton = (ImageView) findViewById(R.id.back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
