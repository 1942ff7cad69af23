/*
 * Base for the app's Robolectric tests. It launches MainActivity, drains the main looper after
 * actions, reads the app's preferences and does the system's part for ForegroundMusicService.
 * Subclasses call start first, because the helpers read the activity field it sets. runService
 * builds the service from the intent the app last sent and marks it as running, so that
 * ServiceUtils reports it.
 */
package com.z9.jur.georgianradioonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.z9.jur.georgianradioonline.activity.MainActivity;
import com.z9.jur.georgianradioonline.service.ForegroundMusicService;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts MainActivity as the launcher does and does the system's part for the music service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  public MainActivity activity;

  public MainActivity start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Idling runs everything the activity posted during setup before the test looks at it.
    idle();
    return activity;
  }

  public static void idle() {
    // Robolectric's paused main looper runs posted tasks only when idled, so tests call this after
    // any action that posts work.
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static SharedPreferences preferences() {
    return RuntimeEnvironment.getApplication()
        .getSharedPreferences("GeorgianRadioOnline", Context.MODE_PRIVATE);
  }

  /** Lays the list out and returns its row views. */
  public View row(int position) {
    View list = activity.stationList;
    // A fixed 480 by 800 layout makes the RecyclerView create the rows that fit. A position beyond
    // the screen comes back null.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    // The child index equals the adapter position only while the list is not scrolled.
    return activity.stationList.getChildAt(position);
  }

  /** The drawable resource that an image view shows. */
  public static int image(ImageView view) {
    // This works because the shadow records the resource each drawable was created from.
    return shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  /** Chooses an item of the toolbar's menu. */
  public void chooseMenuItem(int id) {
    ((Toolbar) activity.findViewById(R.id.activity_main_toolbar_menu)).getMenu().performIdentifierAction(id, 0);
    idle();
  }

  public List<String> shownNames() {
    List<String> names = new ArrayList<>();
    activity.stationAdapter.stations.forEach(station -> names.add(station.name));
    return names;
  }

  /** Runs the service that the app last started, as the system would, and lists it as running. */
  public ForegroundMusicService runService() {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    String url = preferences().getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", "");
    // Registers a 1000 ms stream with a preparation delay of -1 for the stored URL. The shadow
    // player then accepts that URL as its data source and prepares only when a test invokes the
    // prepared listener.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, -1));
    ForegroundMusicService service =
        Robolectric.buildService(ForegroundMusicService.class, intent).create().startCommand(0, 1).get();
    setRunning(true);
    return service;
  }

  public static void setRunning(boolean running) {
    List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
    if (running) {
      ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
      info.service = new ComponentName(RuntimeEnvironment.getApplication(), ForegroundMusicService.class);
      services.add(info);
    }
    // Replaces the shadow's list, so ServiceUtils.isServiceRunning sees the service only when
    // running is true.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(services);
  }
}
