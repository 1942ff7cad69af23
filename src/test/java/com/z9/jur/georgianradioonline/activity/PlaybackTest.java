/*
 * Follows playback from the activity to the service and back: row taps, the play-pause, forward
 * and rewind buttons, the notification action, player errors, offline taps and the interstitial on
 * the fourth play. Robolectric only records service starts, so each test runs the service with
 * runService when it needs one and checks the control bar after idling.
 */
package com.z9.jur.georgianradioonline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;

import com.z9.jur.georgianradioonline.AppTest;
import com.z9.jur.georgianradioonline.R;
import com.z9.jur.georgianradioonline.service.ForegroundMusicService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PlaybackTest extends AppTest {
  @Test
  public void tappingARowPlaysItAndTheBarFollowsTheService() {
    start();
    // A tap stores the station in the preferences and sets the bar to pause before the service has
    // run.
    row(0).performClick();
    assertEquals("Tbilisi Pop", preferences().getString("CURRENT_RADIO_STATION_NAME", ""));
    assertEquals(R.drawable.ic_station_tbilisi_pop, image(activity.selectedStationIcon));
    assertEquals(R.drawable.ic_pause_button, image(activity.playPauseButton));
    ForegroundMusicService service = runService();
    idle();
    // The service's buffering broadcast shows the loading bar.
    assertEquals(View.VISIBLE, activity.loadingBar.getVisibility());
    // Preparation finishes only when invoked here, because runService registers a delay of -1.
    shadowOf(service.mediaPlayer).invokePreparedListener();
    idle();
    assertEquals(View.GONE, activity.loadingBar.getVisibility());
    // The notification's pause action pauses the player and the bar shows play.
    Notification notification =
        shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
    assertEquals("Tbilisi Pop", notification.extras.getString(Notification.EXTRA_TITLE));
    // The action's saved intent is delivered as a second start, id 2, carrying the pause-play
    // action.
    service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 2);
    idle();
    assertTrue(ForegroundMusicService.isPaused);
    assertFalse(service.mediaPlayer.isPlaying());
    // The paused broadcast switches the bar's button to play.
    assertEquals(R.drawable.ic_play_button, image(activity.playPauseButton));
  }

  @Test
  public void aPlayerErrorEndsTheService() {
    start();
    row(4).performClick();
    ForegroundMusicService service = runService();
    // The error listener calls stopSelf and returns true.
    shadowOf(service.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void tappingThePlayingStationStopsItAndAPausedOneStartsAgain() {
    start();
    row(1).performClick();
    ForegroundMusicService service = runService();
    // A second tap on the playing station, while the service is listed as running, stops it and
    // starts nothing.
    row(1).performClick();
    assertEquals(ForegroundMusicService.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    assertEquals(R.drawable.ic_play_button, image(activity.playPauseButton));
    // With the service marked paused, the same tap starts the station again instead of stopping
    // it.
    ForegroundMusicService.isPaused = true;
    row(1).performClick();
    assertEquals("Kutaisi Rock", preferences().getString("CURRENT_RADIO_STATION_NAME", ""));
    assertEquals(R.drawable.ic_pause_button, image(activity.playPauseButton));
    // onDestroy broadcasts paused, so the bar shows play again.
    service.onDestroy();
    idle();
    assertEquals(R.drawable.ic_play_button, image(activity.playPauseButton));
  }

  @Test
  public void playButtonStopsAndReplaysTheStoredStation() {
    start();
    // With nothing played yet, the button starts no service.
    activity.playPauseButton.performClick();
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    row(2).performClick();
    runService();
    activity.playPauseButton.performClick();
    // While the service is listed as running, the button switches to play.
    assertEquals(R.drawable.ic_play_button, image(activity.playPauseButton));
    setRunning(false);
    // Once the service is no longer listed, the button starts it again for the station stored
    // last.
    activity.playPauseButton.performClick();
    assertEquals(ForegroundMusicService.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    assertEquals("Batumi Jazz", preferences().getString("CURRENT_RADIO_STATION_NAME", ""));
  }

  @Test
  public void forwardAndRewindWrapAroundTheList() {
    start();
    activity.forwardButton.performClick();
    // Forward with no current station goes to position 0.
    assertEquals(0, preferences().getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1));
    activity.rewindButton.performClick();
    // Rewind from the first row wraps to the last station.
    assertEquals("Gori News", preferences().getString("CURRENT_RADIO_STATION_NAME", ""));
    activity.forwardButton.performClick();
    // Forward from the last row wraps back to the first.
    assertEquals("Tbilisi Pop", preferences().getString("CURRENT_RADIO_STATION_NAME", ""));
    activity.forwardButton.performClick();
    assertEquals("Kutaisi Rock", preferences().getString("CURRENT_RADIO_STATION_NAME", ""));
    activity.rewindButton.performClick();
    // Rewind from row 1 returns to 0.
    assertEquals(0, preferences().getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1));
  }

  @Test
  public void offlinePlayShowsAToastAndStillStartsTheService() {
    start();
    // With no active network, the app treats the device as offline.
    shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    row(3).performClick();
    assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
    // The toast does not prevent the start.
    assertEquals(ForegroundMusicService.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void theFourthPlayShowsTheLoadedInterstitial() {
    start();
    activity.interstitialAd.loadAd(null);
    // The first three plays leave the loaded ad unshown.
    for (int i = 0; i < 3; i++) {
      row(i).performClick();
      assertTrue(activity.interstitialAd.isLoaded());
    }
    row(3).performClick();
    // The fourth play shows the ad, so it is no longer loaded.
    assertFalse(activity.interstitialAd.isLoaded());
    // After the fourth play, the stored press count reads 1.
    assertEquals(1, preferences().getInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", 0));
  }
}
