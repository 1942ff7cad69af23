/*
 * Plays one stream as a foreground service. A plain start reads the current station's name and URL
 * from the preferences, posts notification 1 and prepares a MediaPlayer asynchronously. A start
 * that carries the pause-play action only toggles that player. Every change of state goes out as a
 * local broadcast with the paused and buffering flags. The static isPaused flag is set on every
 * path: false on start, flipped by the action and true on destroy.
 */
package com.z9.jur.georgianradioonline.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.z9.jur.georgianradioonline.R;

import java.io.IOException;

/**
 * Streams the current station from the preferences in the foreground, with a notification that
 * pauses and resumes it, and tells MainActivity its state through local broadcasts.
 */
public class ForegroundMusicService extends Service {
  /**
   * Static, so it outlives any single service object and can be read without binding. It holds the
   * last state set here.
   */
  public static boolean isPaused;
  public static final String ACTION_PAUSE_PLAY = "FOREGROUND_MUSIC_SERVICE_PAUSE_PLAY";
  public MediaPlayer mediaPlayer;
  public String stationName;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The notification's action arrives as a start with this action, and it must not rebuild the
    // player.
    if (intent != null && ACTION_PAUSE_PLAY.equals(intent.getAction())) {
      // With no player there is nothing to toggle, so the action is ignored.
      if (mediaPlayer != null) {
        if (isPaused) {
          mediaPlayer.start();
        } else {
          mediaPlayer.pause();
        }
        isPaused = !isPaused;
        // Posting again under id 1 replaces the notification, which swaps its action icon and
        // label.
        getSystemService(NotificationManager.class).notify(1, buildNotification());
        sendState(false);
      }
      return START_NOT_STICKY;
    }
    SharedPreferences preferences = getSharedPreferences("GeorgianRadioOnline", MODE_PRIVATE);
    stationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");
    isPaused = false;
    getSystemService(NotificationManager.class)
        .createNotificationChannel(
            new NotificationChannel(
                "MUSIC_SERVICE", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    // The service enters the foreground before preparing, so the notification is up before any
    // network wait.
    startForeground(1, buildNotification());
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnPreparedListener(
        player -> {
          player.start();
          // Playback starts only once preparation is done, and this broadcast clears the buffering
          // state sent below.
          sendState(false);
        });
    mediaPlayer.setOnErrorListener(
        (player, what, extra) -> {
          stopSelf();
          // Returning true marks the error as handled; the service then ends, and onDestroy
          // releases the player.
          return true;
        });
    try {
      mediaPlayer.setDataSource(preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", ""));
      mediaPlayer.prepareAsync();
      // Buffering is reported at once while prepareAsync works; the prepared listener reports
      // false later.
      sendState(true);
    } catch (IOException | RuntimeException e) {
      // An unusable URL throws here, and the service stops itself.
      stopSelf();
    }
    return START_NOT_STICKY;
  }

  public final Notification buildNotification() {
    Intent pausePlay = new Intent(this, ForegroundMusicService.class).setAction(ACTION_PAUSE_PLAY);
    PendingIntent pendingIntent =
        PendingIntent.getService(this, 0, pausePlay, PendingIntent.FLAG_IMMUTABLE);
    // The action offers the opposite of the current state: Play while paused, Pause while playing.
    int icon = isPaused ? R.drawable.ic_play_button : R.drawable.ic_pause_button;
    return new Notification.Builder(this, "MUSIC_SERVICE")
        .setSmallIcon(R.drawable.ic_default_radio_station_logo)
        .setContentTitle(stationName)
        .setOngoing(true)
        .addAction(
            new Notification.Action.Builder(
                    Icon.createWithResource(this, icon), isPaused ? "Play" : "Pause", pendingIntent)
                .build())
        .build();
  }

  public final void sendState(boolean isBuffering) {
    Intent state = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE");
    state.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_PAUSED", isPaused);
    state.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_BUFFERING", isBuffering);
    LocalBroadcastManager.getInstance(this).sendBroadcast(state);
  }

  @Override
  public void onDestroy() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    stopForeground(STOP_FOREGROUND_REMOVE);
    // Marking the state as paused before the last broadcast lets listeners show the stopped state.
    isPaused = true;
    sendState(false);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
