/*
 * Takes a number of minutes, shows the time left once a second and stops the music service when
 * the time is up. Pressing start again replaces the running countdown with a new one that starts
 * from the field's current value.
 */
package com.z9.jur.georgianradioonline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.z9.jur.georgianradioonline.R;
import com.z9.jur.georgianradioonline.service.ForegroundMusicService;

import java.util.Locale;

/** Counts down the given minutes and then stops the music service. */
public class SleepTimerActivity extends AppCompatActivity implements View.OnClickListener {
  public EditText minutesField;
  public TextView timeLeftView;
  public CountDownTimer countDownTimer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.AppTheme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sleep_timer);
    minutesField = findViewById(R.id.activity_sleep_timer_et_minutes);
    timeLeftView = findViewById(R.id.activity_sleep_timer_tv_time_left);
    findViewById(R.id.activity_sleep_timer_bt_start).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    String minutes = minutesField.getText().toString();
    // An empty field or 0 only shows the toast and leaves any running countdown as it is.
    if (minutes.isEmpty() || Integer.parseInt(minutes) == 0) {
      Toast.makeText(getApplicationContext(), "Enter the minutes", Toast.LENGTH_LONG).show();
      return;
    }
    if (countDownTimer != null) {
      // Cancelling first keeps two timers from ticking into the same view and both stopping the
      // service.
      countDownTimer.cancel();
    }
    countDownTimer =
        new CountDownTimer(Integer.parseInt(minutes) * 60000L, 1000) {
          @Override
          public void onTick(long millisUntilFinished) {
            // The remaining time is split into whole minutes and seconds: 90000 ms is 90 s, which
            // shows as 01:30.
            long seconds = millisUntilFinished / 1000;
            timeLeftView.setText(
                String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
          }

          @Override
          public void onFinish() {
            timeLeftView.setText("00:00");
            // If the service is not running, this call has no effect.
            stopService(new Intent(SleepTimerActivity.this, ForegroundMusicService.class));
          }
        };
    countDownTimer.start();
  }
}
