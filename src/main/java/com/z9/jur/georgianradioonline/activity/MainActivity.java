/*
 * Shows the radio station list, a playback control bar and ad slots, and passes playback to
 * ForegroundMusicService. The current station's name, icon id, URL and list position are kept in
 * SharedPreferences. playStation writes them; the control-bar buttons, forward/rewind stepping and
 * search read them and rewrite the position. On creation it loads the list from StationDatabase.
 * It refills the station table from the bundled JSON asset when the stored data version differs or
 * the table is empty, and keeps existing favourites. Two local broadcast receivers, registered at
 * the end of onCreate and unregistered in onDestroy, update the play icon, loading bar and song
 * text.
 */
package com.z9.jur.georgianradioonline.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.radio.stations.core.adapter.StationAdapter;
import app.radio.stations.core.adapter.StationFavouriteListener;
import app.radio.stations.core.adapter.StationPlayListener;
import app.radio.stations.core.database.StationDatabase;
import app.radio.stations.core.model.RadioStation;
import app.radio.stations.core.task.StationLoadTask;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.z9.jur.georgianradioonline.R;
import com.z9.jur.georgianradioonline.service.ForegroundMusicService;
import com.z9.jur.georgianradioonline.service.ServiceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
    implements StationPlayListener, StationFavouriteListener, View.OnClickListener {
  /**
   * Static, so it outlives any one activity instance. In this class it is only written: the search
   * listeners set it to the current filter text, and an empty query and onDestroy reset it.
   */
  public static String searchQuery = "";
  /**
   * Private preferences holding the current station fields, the favourites-mode flag, the stored
   * data version and the play counter used for interstitials; assigned first in onCreate because
   * nearly every other method and both receivers read it.
   */
  public SharedPreferences preferences;
  /**
   * Explicit intent for ForegroundMusicService, created in onCreate; every startService and
   * stopService call in this class uses it, so playStation and onClick depend on onCreate having
   * run.
   */
  public Intent serviceIntent;
  public ImageView rewindButton;
  public ImageView playPauseButton;
  public ImageView forwardButton;
  public ImageView selectedStationIcon;
  public RecyclerView stationList;
  /**
   * The adapter's stations list is exactly what is shown, and the stored position indexes into it,
   * so any refill of this list must be followed by notifyDataSetChanged.
   */
  public StationAdapter stationAdapter;
  public TextView songArtistView;
  public TextView songTitleView;
  public TextView emptyListView;
  public ProgressBar loadingBar;
  public StationDatabase stationDatabase;
  /**
   * Replaced by a fresh StationLoadTask each time playback starts or the activity finds the
   * service already running.
   */
  public StationLoadTask loadTask;
  /**
   * Shown from playStation once the play counter reaches three; sleepTimerAd below is shown when
   * the sleep timer menu item is chosen.
   */
  public InterstitialAd interstitialAd;
  public InterstitialAd sleepTimerAd;
  /**
   * Mirrors the service state in the control bar. The paused extra always shows the play icon;
   * otherwise the icon follows whether ForegroundMusicService is running. The loading bar follows
   * the buffering extra.
   */
  public BroadcastReceiver serviceReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // A missing extra reads as false, so a broadcast without it falls to the branch where
          // the icon follows whether the service is running.
          if (intent.getBooleanExtra(
              "BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_PAUSED", false)) {
            if (playPauseButton != null) {
              playPauseButton.setImageResource(R.drawable.ic_play_button);
            }
          } else {
            if (playPauseButton != null) {
              if (ServiceUtils.isServiceRunning(ForegroundMusicService.class, getApplicationContext())) {
                playPauseButton.setImageResource(R.drawable.ic_pause_button);
              } else {
                playPauseButton.setImageResource(R.drawable.ic_play_button);
              }
            }
          }
          // An empty stored id means no station has been played yet, and the icon is left as it
          // is; "default", or a name getIdentifier cannot resolve (it returns 0), shows the
          // default logo.
          String iconId = preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "");
          if (!iconId.equals("")) {
            if (selectedStationIcon != null) {
              if (!iconId.equals("default")) {
                int iconResource = getResources().getIdentifier(iconId, "drawable", getPackageName());
                if (iconResource != 0) {
                  selectedStationIcon.setImageResource(iconResource);
                } else {
                  selectedStationIcon.setImageResource(R.drawable.ic_default_radio_station_logo);
                }
              } else {
                selectedStationIcon.setImageResource(R.drawable.ic_default_radio_station_logo);
              }
            }
          }
          // A missing buffering extra also reads as false, which hides the loading bar.
          if (intent.getBooleanExtra(
              "BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_BUFFERING", false)) {
            if (loadingBar != null) {
              loadingBar.setVisibility(View.VISIBLE);
            }
          } else {
            if (loadingBar != null) {
              loadingBar.setVisibility(View.GONE);
            }
          }
        }
      };
  /**
   * Copies the artist and title extras from metadata broadcasts into the control bar.
   */
  public BroadcastReceiver metadataReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String songArtistName =
              intent.getStringExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME");
          if (songArtistView != null) {
            // The text is set only when it differs from what is shown, and a value equal to the
            // literal text "null" is skipped so the previous song text stays.
            if (!songArtistView.getText().equals(songArtistName) && !songArtistName.equals("null")) {
              songArtistView.setText(songArtistName);
            }
          }
          String songTitleName =
              intent.getStringExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME");
          if (songTitleView != null) {
            if (!songTitleView.getText().equals(songTitleName) && !songTitleName.equals("null")) {
              songTitleView.setText(songTitleName);
            }
          }
        }
      };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme must be set before super.onCreate and setContentView so the inflated views pick it
    // up.
    setTheme(R.style.AppTheme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    preferences = getSharedPreferences("GeorgianRadioOnline", Context.MODE_PRIVATE);
    // The banner request carries the max_ad_content_rating "G" extra through the AdMob adapter
    // bundle; the interstitial requests below build the same extra in their own bundles.
    MobileAds.initialize(getApplicationContext(), getString(R.string.app_admob_id));
    AdView topBanner = findViewById(R.id.activity_main_av_top_banner);
    Bundle maxAdContentRating = new Bundle();
    maxAdContentRating.putString("max_ad_content_rating", "G");
    AdRequest adRequest;
    adRequest =
        new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, maxAdContentRating)
            .build();
    topBanner.loadAd(adRequest);
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getString(R.string.main_activity_interstitial_ad_unit_id));
    Bundle maxAdContent = new Bundle();
    maxAdContent.putString("max_ad_content_rating", "G");
    Random random = new Random();
    // nextInt(3) returns 0, 1 or 2, so the play-count interstitial is preloaded on roughly one
    // launch in three; otherwise its first request is made in playStation once the counter reaches
    // three.
    int randomNumber = random.nextInt(3);
    if (randomNumber == 0) {
      adRequest =
          new AdRequest.Builder()
              .addNetworkExtrasBundle(AdMobAdapter.class, maxAdContent)
              .build();
      interstitialAd.loadAd(adRequest);
    }
    sleepTimerAd = new InterstitialAd(this);
    sleepTimerAd.setAdUnitId(getString(R.string.main_activity_interstitial_ad_unit_id_after_open_sleep_timer));
    Bundle maxAdSleepTimer = new Bundle();
    maxAdSleepTimer.putString("max_ad_content_rating", "G");
    // Two requests are issued in turn for the sleep timer ad, the first with the G rating extra
    // and the second with no extras.
    adRequest =
        new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, maxAdSleepTimer)
            .build();
    sleepTimerAd.loadAd(adRequest);
    adRequest =
        new AdRequest.Builder().build();
    sleepTimerAd.loadAd(adRequest);
    stationList = findViewById(R.id.activity_main_rv_radio_stations_list);
    // Vertical divider between list rows
    stationList.addItemDecoration(
        new DividerItemDecoration(stationList.getContext(), DividerItemDecoration.VERTICAL));
    selectedStationIcon = findViewById(R.id.layout_main_control_bar_iv_selected_radio_icon);
    rewindButton = findViewById(R.id.layout_main_control_bar_iv_rewind_button);
    playPauseButton = findViewById(R.id.layout_main_control_bar_ib_play_pause_button);
    forwardButton = findViewById(R.id.layout_main_control_bar_ib_forward_button);
    loadingBar = findViewById(R.id.layout_main_control_bar_pb_loading_bar);
    songArtistView = findViewById(R.id.layout_main_control_bar_tv_song_artist_name);
    songTitleView = findViewById(R.id.layout_main_control_bar_tv_song_title);
    emptyListView = findViewById(R.id.activity_main_emtpy_list_textView);
    stationAdapter =
        new StationAdapter(this, this, this);
    stationDatabase = new StationDatabase(this);
    // The first fill follows the favourites flag; the empty-list text can only appear in
    // favourites mode, and in all-stations mode it is always hidden.
    if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {
      List<RadioStation> favouriteStations = stationDatabase.getFavouriteStations();
      stationAdapter.stations.clear();
      stationAdapter.stations.addAll(favouriteStations);
      stationAdapter.notifyDataSetChanged();
      if (stationAdapter.getItemCount() > 0) {
        emptyListView.setVisibility(View.GONE);
      } else {
        emptyListView.setVisibility(View.VISIBLE);
      }
    } else {
      List<RadioStation> allStations = stationDatabase.getAllStations();
      stationAdapter.stations.clear();
      stationAdapter.stations.addAll(allStations);
      stationAdapter.notifyDataSetChanged();
      emptyListView.setVisibility(View.GONE);
    }
    stationList.setLayoutManager(new LinearLayoutManager(this));
    stationList.setAdapter(stationAdapter);
    String json = null;
    try {
      InputStream inputStream = getAssets().open("georgian_radio_stations.json");
      // The buffer is sized from available() and filled by a single read, then decoded as UTF-8;
      // on IOException json stays null.
      int size = inputStream.available();
      byte[] buffer = new byte[size];
      inputStream.read(buffer);
      inputStream.close();
      json = new String(buffer, "UTF-8");
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    // Reload the station table from the bundled JSON when its version changed or the table is
    // empty, keeping the previous favourites.
    try {
      // The version is compared with the stored CURRENT_DATABASE_VERSION, and a missing preference
      // compares as empty text.
      String databaseVersion =
          new JSONObject(json).getJSONObject("georgianRadio").getString("stationDatabaseVersion");
      SQLiteDatabase db;
      // Despite its name, this flag is also set when the version differs, which forces a reload
      // over a table that still has rows.
      boolean isDatabaseEmpty = false;
      if (!databaseVersion.equals(preferences.getString("CURRENT_DATABASE_VERSION", ""))) {
        isDatabaseEmpty = true;
      } else {
        db = stationDatabase.getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db, "station") == 0) {
          isDatabaseEmpty = true;
        }
        db.close();
      }
      if (isDatabaseEmpty) {
        JSONObject stationJson = new JSONObject(json);
        JSONObject stationObjects = stationJson.getJSONObject("georgianRadio").getJSONObject("station");
        Iterator<?> keys = stationObjects.keys();
        // The current favourites are read before the table is wiped so they can be marked again
        // afterwards; this local list hides the stationList field inside this block.
        List<RadioStation> stationList = stationDatabase.getFavouriteStations();
        db = stationDatabase.getWritableDatabase();
        db.delete("station", null, null);
        db.close();
        // A TreeMap keyed by the numeric value of each JSON key inserts stations in numeric order,
        // whatever order the JSON object iterates in: keys "10", "2", "1" are added as 1, 2, 10.
        // Each key must parse as an int, because Integer.valueOf throws NumberFormatException
        // otherwise and the handler below catches only JSONException.
        Map<Integer, RadioStation> stations = new TreeMap<>();
        while (keys.hasNext()) {
          String key = (String) keys.next();
          JSONObject stationObject = stationObjects.getJSONObject(key);
          RadioStation station = new RadioStation();
          station.name = stationObject.getString("name");
          // The JSON iconUrlAddress value becomes iconId, which the rest of this class uses as a
          // drawable resource name.
          station.iconId = stationObject.getString("iconUrlAddress");
          station.url = stationObject.getString("radioUrlAddress");
          stations.put(Integer.valueOf(key), station);
        }
        stationDatabase.addStations(new ArrayList<>(stations.values()));
        // Each station object captured before the wipe is set to favourite 1.0 and written back
        // through updateStation.
        for (RadioStation station : stationList) {
          station.favourite = 1.0F;
          stationDatabase.updateStation(station);
        }
        // The adapter was filled before this reload, so it is refilled here; otherwise it would
        // keep showing the rows read before the wipe.
        if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {
          List<RadioStation> favouriteStations = stationDatabase.getFavouriteStations();
          stationAdapter.stations.clear();
          stationAdapter.stations.addAll(favouriteStations);
        } else {
          List<RadioStation> allStations = stationDatabase.getAllStations();
          stationAdapter.stations.clear();
          stationAdapter.stations.addAll(allStations);
        }
        stationAdapter.notifyDataSetChanged();
        // The version is saved only after a full reload, so a JSONException partway through skips
        // the save, and the next launch reloads again.
        preferences.edit().putString("CURRENT_DATABASE_VERSION", databaseVersion).apply();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    songArtistView.setSelected(true);
    songTitleView.setSelected(true);
    rewindButton.setOnClickListener(this);
    playPauseButton.setOnClickListener(this);
    forwardButton.setOnClickListener(this);
    rewindButton.setImageResource(R.drawable.ic_rewind_button);
    // When the activity starts while the service is already running, the icon follows
    // ForegroundMusicService.isPaused, and a StationLoadTask is started as it would be after a
    // fresh play.
    if (ServiceUtils.isServiceRunning(ForegroundMusicService.class, this)) {
      if (!ForegroundMusicService.isPaused) {
        playPauseButton.setImageResource(R.drawable.ic_pause_button);
      } else {
        playPauseButton.setImageResource(R.drawable.ic_play_button);
      }
      loadTask = null;
      loadTask = new StationLoadTask(this);
      loadTask.execute();
    } else {
      playPauseButton.setImageResource(R.drawable.ic_play_button);
    }
    forwardButton.setImageResource(R.drawable.ic_forward_button);
    serviceIntent = new Intent(this, ForegroundMusicService.class);
    // Same icon rule as the service receiver: empty leaves the view unchanged, and "default" or an
    // unresolved name gives the default logo.
    String iconId = preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "");
    if (!iconId.equals("")) {
      if (!iconId.equals("default")) {
        int iconResource = getResources().getIdentifier(iconId, "drawable", getPackageName());
        if (iconResource != 0) {
          selectedStationIcon.setImageResource(iconResource);
        } else {
          selectedStationIcon.setImageResource(R.drawable.ic_default_radio_station_logo);
        }
      } else {
        selectedStationIcon.setImageResource(R.drawable.ic_default_radio_station_logo);
      }
    }
    Toolbar topMenu = findViewById(R.id.activity_main_toolbar_menu);
    setSupportActionBar(topMenu);
    // The receivers are registered last, after every view they touch is bound; onDestroy
    // unregisters both.
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(serviceReceiver, new IntentFilter("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE"));
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(metadataReceiver, new IntentFilter("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA"));
  }

  /**
   * Tapping the station stored as current works as a toggle. If it is playing, the service stops
   * and the play icon is shown. If it is paused, the service stops and the station restarts
   * through playStation. Any other station, or no running service, plays directly. The name match
   * here is exact and case-sensitive, unlike the search matching.
   */
  @Override
  public void onStationPlay(RadioStation station, int position) {
    String playedRadioStationName =
        preferences.getString("CURRENT_RADIO_STATION_NAME", "");
    if (playedRadioStationName.equals(station.name)) {
      if (ServiceUtils.isServiceRunning(ForegroundMusicService.class, this)) {
        if (!ForegroundMusicService.isPaused) {
          stopService(serviceIntent);
          playPauseButton.setImageResource(R.drawable.ic_play_button);
          return;
        } else {
          stopService(serviceIntent);
        }
      }
    }
    playStation(station, position);
  }

  @Override
  public void onStationFavouriteChange(RadioStation station, int position) {
    // Only exactly 0.0 counts as not favourite; any other value becomes 0.0.
    if (station.favourite == 0.0F) {
      station.favourite = 1.0F;
    } else {
      station.favourite = 0.0F;
    }
    stationDatabase.updateStation(station);
    // In favourites mode the list is reloaded so a station that is no longer a favourite drops
    // out. The stored position and the empty-list text are not recomputed here.
    if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {
      List<RadioStation> favouriteStations = stationDatabase.getFavouriteStations();
      stationAdapter.stations.clear();
      stationAdapter.stations.addAll(favouriteStations);
      stationAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Starts playback of a station and records it as current. A running service is stopped first.
   * The station's icon id, name, URL and position are written to preferences, and then the service
   * is started. The icon, pause button and loading bar are set at once, ahead of any service
   * broadcast.
   */
  public final void playStation(RadioStation station, int position) {
    songArtistView.setText("");
    songTitleView.setText("");
    boolean isConnected = false;
    ConnectivityManager connectivityManager =
        (ConnectivityManager) getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when there is no active network, which the null check
    // treats as disconnected. Being offline only raises a toast; playback still starts.
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    if (activeNetwork != null
        && activeNetwork.isConnected()
        && activeNetwork.isAvailable()) {
      isConnected = true;
    }
    if (!isConnected) {
      Toast.makeText(
              getApplicationContext(),
              "Check your internet connection",
              Toast.LENGTH_LONG)
          .show();
    }
    if (ServiceUtils.isServiceRunning(ForegroundMusicService.class, this)) {
      stopService(serviceIntent);
    }
    // apply updates the in-memory preferences at once, so code in this process that reads them
    // after startService sees the new station even though the disk write is asynchronous.
    preferences.edit().putString("CURRENT_RADIO_STATION_ICON_ID", station.iconId).apply();
    preferences.edit().putString("CURRENT_RADIO_STATION_NAME", station.name).apply();
    preferences.edit().putString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", station.url).apply();
    preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", position).apply();
    startService(serviceIntent);
    // station.iconId must not be null here. An unresolved resource name gives 0 from getIdentifier
    // and falls back to the default logo.
    if (!station.iconId.equals("default")) {
      int iconResource = getResources().getIdentifier(station.iconId, "drawable", getPackageName());
      if (iconResource != 0) {
        selectedStationIcon.setImageResource(iconResource);
      } else {
        selectedStationIcon.setImageResource(R.drawable.ic_default_radio_station_logo);
      }
    } else {
      selectedStationIcon.setImageResource(R.drawable.ic_default_radio_station_logo);
    }
    playPauseButton.setImageResource(R.drawable.ic_pause_button);
    loadingBar.setVisibility(View.VISIBLE);
    loadTask = null;
    loadTask = new StationLoadTask(this);
    loadTask.execute();
    // Once the play counter reaches three, show the interstitial if it is loaded, else load it
    int playButtonCount = preferences.getInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", 0);
    // Trace from a counter of 0: the first three plays raise it to 3. On the fourth, a loaded ad
    // is shown and the counter resets to 0, then the increment makes it 1. If the ad is not
    // loaded, a request is made and the counter becomes 4, so each later play tries again.
    if (playButtonCount >= 3) {
      if (interstitialAd.isLoaded()) {
        interstitialAd.show();
        playButtonCount = 0;
        preferences.edit().putInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", 0).apply();
      } else {
        Bundle maxAdContent = new Bundle();
        maxAdContent.putString("max_ad_content_rating", "G");
        AdRequest adRequest =
            new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, maxAdContent)
                .build();
        interstitialAd.loadAd(adRequest);
      }
    }
    playButtonCount++;
    preferences.edit().putInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", playButtonCount).apply();
  }

  /**
   * Handles the three control-bar buttons; every station it plays is taken either from the stored
   * preferences or from the adapter's current, possibly filtered, list.
   */
  @Override
  public void onClick(View view) {
    RadioStation station = null;
    int position = -1;
    if (view.getId() == R.id.layout_main_control_bar_ib_play_pause_button) {
      // The same toggle as onStationPlay: playing stops, paused restarts the stored station. With
      // no service running, the stored station is replayed only if both its name and icon id are
      // present. A missing position is passed on as -1.
      if (ServiceUtils.isServiceRunning(ForegroundMusicService.class, this)) {
        if (!ForegroundMusicService.isPaused) {
          stopService(serviceIntent);
          playPauseButton.setImageResource(R.drawable.ic_play_button);
          return;
        } else {
          stopService(serviceIntent);
          station =
              new RadioStation(
                  preferences.getString("CURRENT_RADIO_STATION_NAME", ""),
                  preferences.getString("CURRENT_RADIO_STATION_ICON_ID", ""),
                  preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", ""));
          position = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);
          playStation(station, position);
        }
      } else {
        if (preferences.getString("CURRENT_RADIO_STATION_NAME", "").equals("")
            || preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "").equals("")) {
          return;
        }
        station =
            new RadioStation(
                preferences.getString("CURRENT_RADIO_STATION_NAME", ""),
                preferences.getString("CURRENT_RADIO_STATION_ICON_ID", ""),
                preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", ""));
        position = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);
        playStation(station, position);
      }
    } else if (view.getId() == R.id.layout_main_control_bar_ib_forward_button) {
      // With no stored station and a non-empty list, the else branch plays the first row. An empty
      // list enters this branch and returns in every case, so get(0) is never reached on an empty
      // list.
      if (!preferences.getString("CURRENT_RADIO_STATION_NAME", "").equals("")
          || stationAdapter.getItemCount() <= 0) {
        position = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);
        if (position == -1) {
          if (stationAdapter.getItemCount() <= 0) {
            return;
          }
          station = stationAdapter.stations.get(0);
          playStation(station, 0);
          return;
        } else {
          // The position steps forward and wraps to the first row past the end: with 5 rows and
          // stored position 4, the value 5 is not below 5, so row 0 plays. A stored -1, set when
          // the current station is absent from a search result, also starts at row 0.
          position++;
          if (position < stationAdapter.getItemCount()) {
            station = stationAdapter.stations.get(position);
            playStation(station, position);
            return;
          } else {
            if (stationAdapter.getItemCount() <= 0) {
              return;
            } else {
              station = stationAdapter.stations.get(0);
              playStation(station, 0);
              return;
            }
          }
        }
      } else {
        station = stationAdapter.stations.get(0);
        position = 0;
        playStation(station, position);
      }
    } else if (view.getId() == R.id.layout_main_control_bar_iv_rewind_button) {
      if (!preferences.getString("CURRENT_RADIO_STATION_NAME", "").equals("")
          || stationAdapter.getItemCount() <= 0) {
        position = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);
        if (position == -1) {
          if (stationAdapter.getItemCount() <= 0) {
            return;
          }
          station = stationAdapter.stations.get(0);
          playStation(station, 0);
          return;
        } else {
          // The position steps back and wraps to the last row when it drops below 0 or lies beyond
          // a shorter list: stored 0 becomes -1 and plays row count-1; stored 7 with 3 rows
          // becomes 6 and plays row 2. A stored -1 plays row 0, as forward does.
          position--;
          if (position < 0 || stationAdapter.getItemCount() <= position) {
            if (stationAdapter.getItemCount() <= 0) {
              return;
            } else {
              station = stationAdapter.stations.get(stationAdapter.getItemCount() - 1);
              position = stationAdapter.getItemCount() - 1;
              playStation(station, position);
              return;
            }
          } else {
            station = stationAdapter.stations.get(position);
            playStation(station, position);
            return;
          }
        }
      } else {
        station = stationAdapter.stations.get(0);
        position = 0;
        playStation(station, position);
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_menu, menu);
    SearchView searchView =
        (SearchView) menu.findItem(R.id.menu_search).getActionView();
    // The favourites menu item's checked state is restored from the saved flag, because
    // onOptionsItemSelected decides which way to toggle from item.isChecked().
    boolean isSelected = preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false);
    MenuItem favouriteSearch = menu.findItem(R.id.menu_favourite_stations);
    if (!isSelected) {
      favouriteSearch.setChecked(false);
    } else {
      favouriteSearch.setChecked(true);
    }
    searchView.setOnQueryTextListener(
        new SearchView.OnQueryTextListener() {
          @Override
          public boolean onQueryTextSubmit(String query) {
            // Each query filters a fresh database read for the current mode, not the shown list,
            // so narrowing and widening the text both work. Name matching is a case-insensitive
            // substring test through toUpperCase in the default locale.
            List<RadioStation> stations;
            if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {
              stations = stationDatabase.getFavouriteStations();
            } else {
              stations = stationDatabase.getAllStations();
            }
            // An empty query restores the full list and moves the stored position to the played
            // station's index. If the station is not found, the old position is left as it is.
            if (query == null || query.length() == 0) {
              stationAdapter.stations.clear();
              stationAdapter.stations.addAll(stations);
              stationAdapter.notifyDataSetChanged();
              searchQuery = "";
              String playedRadioStationName =
                  preferences.getString("CURRENT_RADIO_STATION_NAME", "");
              for (int i = 0; i < stations.size(); i++) {
                if (stations.get(i).name.toUpperCase().equals(playedRadioStationName.toUpperCase())) {
                  preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
                  break;
                }
              }
            } else {
              List<RadioStation> filteredStations = new ArrayList<>();
              for (RadioStation station : stations) {
                if (station.name.toUpperCase().contains(query.toUpperCase())) {
                  filteredStations.add(station);
                }
              }
              boolean currentRadioFound = false;
              String playedRadioStationName =
                  preferences.getString("CURRENT_RADIO_STATION_NAME", "");
              // For a non-empty query, the stored position becomes the played station's index
              // within the filtered rows, or -1 when it is absent, so forward and rewind then
              // start from row 0.
              if (!playedRadioStationName.equals("")) {
                for (int i = 0; i < filteredStations.size(); i++) {
                  if (filteredStations.get(i).name.toUpperCase().equals(playedRadioStationName.toUpperCase())) {
                    preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
                    currentRadioFound = true;
                    break;
                  }
                }
              }
              if (!currentRadioFound) {
                preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1).apply();
              }
              searchQuery = query;
              stationAdapter.stations.clear();
              stationAdapter.stations.addAll(filteredStations);
              stationAdapter.notifyDataSetChanged();
            }
            return false;
          }

          @Override
          public boolean onQueryTextChange(String newText) {
            // Same logic as onQueryTextSubmit, run on every text change, so the list tracks typing
            // without a submit.
            List<RadioStation> stations;
            if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {
              stations = stationDatabase.getFavouriteStations();
            } else {
              stations = stationDatabase.getAllStations();
            }
            if (newText == null || newText.length() == 0) {
              stationAdapter.stations.clear();
              stationAdapter.stations.addAll(stations);
              stationAdapter.notifyDataSetChanged();
              searchQuery = "";
              String playedRadioStationName =
                  preferences.getString("CURRENT_RADIO_STATION_NAME", "");
              for (int i = 0; i < stations.size(); i++) {
                if (stations.get(i).name.toUpperCase().equals(playedRadioStationName.toUpperCase())) {
                  preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
                  break;
                }
              }
            } else {
              List<RadioStation> filteredStations = new ArrayList<>();
              for (RadioStation station : stations) {
                if (station.name.toUpperCase().contains(newText.toUpperCase())) {
                  filteredStations.add(station);
                }
              }
              boolean currentRadioFound = false;
              String playedRadioStationName =
                  preferences.getString("CURRENT_RADIO_STATION_NAME", "");
              if (!playedRadioStationName.equals("")) {
                for (int i = 0; i < filteredStations.size(); i++) {
                  if (filteredStations.get(i).name.toUpperCase().equals(playedRadioStationName.toUpperCase())) {
                    preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
                    currentRadioFound = true;
                    break;
                  }
                }
              }
              if (!currentRadioFound) {
                preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1).apply();
              }
              searchQuery = newText;
              stationAdapter.stations.clear();
              stationAdapter.stations.addAll(filteredStations);
              stationAdapter.notifyDataSetChanged();
            }
            return false;
          }
        });
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    List<RadioStation> stations;
    // Toggles favourites mode from the item's current checked state, refills the list from a new
    // StationDatabase instance, and re-indexes the stored position in the new list. Any active
    // search text is not reapplied, so the list shows unfiltered.
    if (item.getItemId() == R.id.menu_favourite_stations) {
      String playedRadioStationName;
      if (!item.isChecked()) {
        preferences.edit().putBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", true).apply();
        item.setChecked(true);
        stations = new StationDatabase(this).getFavouriteStations();
        stationAdapter.stations.clear();
        stationAdapter.stations.addAll(stations);
        stationAdapter.notifyDataSetChanged();
        if (stationAdapter.getItemCount() > 0) {
          emptyListView.setVisibility(View.GONE);
        } else {
          // With no favourites the method returns early, showing the empty-list text and leaving
          // the stored position unchanged.
          emptyListView.setVisibility(View.VISIBLE);
          return super.onOptionsItemSelected(item);
        }
        playedRadioStationName =
            preferences.getString("CURRENT_RADIO_STATION_NAME", "");
        for (int i = 0; i < stations.size(); i++) {
          if (stations.get(i).name.toUpperCase().equals(playedRadioStationName.toUpperCase())) {
            preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
            break;
          }
        }
      } else {
        preferences.edit().putBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false).apply();
        item.setChecked(false);
        stations = new StationDatabase(this).getAllStations();
        stationAdapter.stations.clear();
        stationAdapter.stations.addAll(stations);
        stationAdapter.notifyDataSetChanged();
        emptyListView.setVisibility(View.GONE);
        playedRadioStationName =
            preferences.getString("CURRENT_RADIO_STATION_NAME", "");
        for (int i = 0; i < stations.size(); i++) {
          if (stations.get(i).name.toUpperCase().equals(playedRadioStationName.toUpperCase())) {
            preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
            break;
          }
        }
      }
    } else if (item.getItemId() == R.id.menu_privacy_policy) {
      Intent webIntent =
          new Intent(
              "android.intent.action.VIEW",
              Uri.parse(getString(R.string.privacy_policy_url_address)));
      startActivity(webIntent);
    } else if (item.getItemId() == R.id.menu_countdown_timer) {
      // The sleep timer screen is opened first. A loaded interstitial is then shown over it;
      // otherwise a plain request is made so an ad can be ready next time.
      startActivity(new Intent(this, SleepTimerActivity.class));
      if (sleepTimerAd.isLoaded()) {
        sleepTimerAd.show();
      } else {
        AdRequest adRequest =
            new AdRequest.Builder().build();
        sleepTimerAd.loadAd(adRequest);
      }
    } else if (item.getItemId() == R.id.menu_more_apps) {
      Intent intent =
          new Intent("android.intent.action.VIEW",
              Uri.parse(this.getString(R.string.more_apps_url_address)));
      this.startActivity(intent);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Both receivers touch this activity's views, so they are removed here. searchQuery is static
    // and would otherwise keep the last filter into the next instance.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(metadataReceiver);
    searchQuery = "";
  }
}
