/*
 * Starts the activity and checks the names its list shows against the bundled five. A second start
 * must reload the station table when the stored database version differs or the table is empty,
 * and favourites must survive the reload.
 */
package com.z9.jur.georgianradioonline.activity;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import app.radio.stations.core.database.StationDatabase;
import app.radio.stations.core.model.RadioStation;

import com.z9.jur.georgianradioonline.AppTest;
import com.z9.jur.georgianradioonline.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StationListTest extends AppTest {
  static final List<String> STATIONS =
      Arrays.asList("Tbilisi Pop", "Kutaisi Rock", "Batumi Jazz", "Mtskheta Classic", "Gori News");

  @Test
  public void startListsTheBundledStationsInKeyOrder() {
    start();
    assertEquals(STATIONS, shownNames());
    for (int i = 0; i < STATIONS.size(); i++) {
      assertEquals(STATIONS.get(i),
          ((TextView) row(i).findViewById(R.id.item_station_tv_name)).getText().toString());
    }
  }

  @Test
  public void changedVersionReloadsTheTableAndKeepsFavourites() {
    start();
    StationDatabase database = new StationDatabase(activity);
    // Index 2 is Batumi Jazz in STATIONS order. It is made a favourite so the last checks can show
    // the flag outlives the reload.
    RadioStation jazz = database.getAllStations().get(2);
    jazz.favourite = 1.0F;
    database.updateStation(jazz);
    database.addStations(Arrays.asList(new RadioStation("Old Station", "default", "")));
    // "0" differs from the version stored after loading, which the test expects to be "1", so the
    // next start must drop "Old Station" and reload.
    preferences().edit().putString("CURRENT_DATABASE_VERSION", "0").commit();
    start();
    assertEquals(STATIONS, shownNames());
    assertEquals("Batumi Jazz", database.getFavouriteStations().get(0).name);
    assertEquals("1", preferences().getString("CURRENT_DATABASE_VERSION", ""));
  }

  @Test
  public void emptyTableWithTheSameVersionReloads() {
    start();
    SQLiteDatabase db = new StationDatabase(activity).getWritableDatabase();
    // This clears every row but leaves the stored version alone, so only the empty table can
    // prompt the reload.
    db.delete("station", null, null);
    start();
    assertEquals(STATIONS, shownNames());
  }
}
