/*
 * Keeps the stations in one SQLite table, created when the database is first opened, and maps its
 * rows to and from RadioStation objects. Each method opens the database, does its work and closes
 * it again, so callers hold no connection between calls.
 */
package app.radio.stations.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.radio.stations.core.model.RadioStation;

import java.util.ArrayList;
import java.util.List;

/** The station table, kept in the order the stations were added. */
public class StationDatabase extends SQLiteOpenHelper {
  public StationDatabase(Context context) {
    super(context, "stations.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The autoincrement id records the order of insertion, and every query sorts by it. favourite
    // defaults to 0 for rows inserted without it.
    db.execSQL(
        "CREATE TABLE station (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, icon_id TEXT,"
            + " url TEXT, favourite REAL DEFAULT 0)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

  public void addStations(List<RadioStation> stations) {
    SQLiteDatabase db = getWritableDatabase();
    for (RadioStation station : stations) {
      ContentValues values = new ContentValues();
      values.put("name", station.name);
      values.put("icon_id", station.iconId);
      values.put("url", station.url);
      values.put("favourite", station.favourite);
      // Each station is its own insert outside any transaction, and names are not unique in the
      // table.
      db.insert("station", null, values);
    }
    db.close();
  }

  /** Writes the station's favourite flag to the row with its name. */
  public void updateStation(RadioStation station) {
    ContentValues values = new ContentValues();
    values.put("favourite", station.favourite);
    SQLiteDatabase db = getWritableDatabase();
    // The row is found by name, so every row that shares that name takes the new flag. The other
    // columns stay as stored.
    db.update("station", values, "name = ?", new String[] {station.name});
    db.close();
  }

  public List<RadioStation> getAllStations() {
    return query(null);
  }

  public List<RadioStation> getFavouriteStations() {
    // A favourite is stored as the real number 1, so only rows with exactly that value match.
    return query("favourite = 1");
  }

  private List<RadioStation> query(String selection) {
    List<RadioStation> stations = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();
    try (Cursor cursor =
        db.query("station", new String[] {"name", "icon_id", "url", "favourite"}, selection, null,
            null, null, "id")) {
      while (cursor.moveToNext()) {
        RadioStation station =
            new RadioStation(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        // The flag is read as a float to match the REAL column and RadioStation's field.
        station.favourite = cursor.getFloat(3);
        stations.add(station);
      }
    }
    db.close();
    return stations;
  }
}
