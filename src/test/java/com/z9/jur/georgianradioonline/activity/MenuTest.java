/*
 * Drives the toolbar menu. It follows the sleep timer item through the activity it opens and that
 * activity's countdown, and checks the two items that open web addresses.
 */
package com.z9.jur.georgianradioonline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.z9.jur.georgianradioonline.AppTest;
import com.z9.jur.georgianradioonline.R;
import com.z9.jur.georgianradioonline.service.ForegroundMusicService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTest {
  SleepTimerActivity openSleepTimer() {
    start();
    activity.sleepTimerAd.loadAd(null);
    chooseMenuItem(R.id.menu_countdown_timer);
    // Choosing the item uses up the loaded ad, so it no longer reports loaded.
    assertEquals(false, activity.sleepTimerAd.isLoaded());
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(SleepTimerActivity.class.getName(), intent.getComponent().getClassName());
    // Robolectric only records the started intent, so the test builds the timer activity from it.
    return Robolectric.buildActivity(SleepTimerActivity.class, intent).setup().get();
  }

  @Test
  public void theSleepTimerCountsDownAndStopsTheMusic() {
    SleepTimerActivity timer = openSleepTimer();
    ((EditText) timer.findViewById(R.id.activity_sleep_timer_et_minutes)).setText("2");
    timer.findViewById(R.id.activity_sleep_timer_bt_start).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    // After 30 of 120 seconds, 90000 ms remain, which shows as 01:30.
    assertEquals("01:30", timer.timeLeftView.getText().toString());
    // A second press cancels the first timer and starts again from the field's 2 minutes.
    timer.findViewById(R.id.activity_sleep_timer_bt_start).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
    // The new timer is 119 s in, so nothing has stopped yet, even though the first timer would
    // have ended 29 s ago.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    // Two more seconds pass the new 120 s mark, so onFinish shows 00:00 and stops the service.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals("00:00", timer.timeLeftView.getText().toString());
    assertEquals(ForegroundMusicService.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
  }

  @Test
  public void theSleepTimerAsksForMinutes() {
    SleepTimerActivity timer = openSleepTimer();
    timer.findViewById(R.id.activity_sleep_timer_bt_start).performClick();
    // An empty field gives the toast and starts no timer.
    assertEquals("Enter the minutes", ShadowToast.getTextOfLatestToast());
    ((EditText) timer.findViewById(R.id.activity_sleep_timer_et_minutes)).setText("0");
    timer.findViewById(R.id.activity_sleep_timer_bt_start).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    // Zero is refused as well: no timer runs, so the time view stays empty.
    assertEquals("", timer.timeLeftView.getText().toString());
  }

  @Test
  public void thePrivacyPolicyAndMoreAppsItemsOpenTheirAddresses() {
    start();
    chooseMenuItem(R.id.menu_privacy_policy);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    // Each item sends an ACTION_VIEW intent with its address taken from the string resources.
    assertEquals(activity.getString(R.string.privacy_policy_url_address), intent.getDataString());
    chooseMenuItem(R.id.menu_more_apps);
    assertEquals(activity.getString(R.string.more_apps_url_address),
        shadowOf(activity).getNextStartedActivity().getDataString());
  }
}
