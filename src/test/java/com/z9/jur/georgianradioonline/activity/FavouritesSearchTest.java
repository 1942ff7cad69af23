/*
 * Checks the favourite star, the favourites menu filter and the search box against the app's
 * station list. The results are read through the list rows, the database and the preferences.
 */
package com.z9.jur.georgianradioonline.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;

import com.z9.jur.georgianradioonline.AppTest;
import com.z9.jur.georgianradioonline.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FavouritesSearchTest extends AppTest {
  /**
   * Returns the star view of a shown row; row lays out the list first.
   */
  ImageView star(int position) {
    return row(position).findViewById(R.id.item_station_iv_favourite);
  }

  SearchView searchView() {
    Toolbar toolbar = activity.findViewById(R.id.activity_main_toolbar_menu);
    // The search box is the action view of the toolbar's search item.
    return (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
  }

  @Test
  public void theStarFlipsTheFavourite() {
    start();
    star(2).performClick();
    // The database keeps insertion order, so its index 2 is the station on row 2 while the full
    // list is shown.
    assertEquals(1.0F, activity.stationDatabase.getAllStations().get(2).favourite, 0);
    assertEquals(R.drawable.ic_star_filled, image(star(2)));
    star(2).performClick();
    assertEquals(R.drawable.ic_star_empty, image(star(2)));
  }

  @Test
  public void theFavouritesItemFiltersAndIsRememberedAcrossStarts() {
    start();
    star(1).performClick();
    star(3).performClick();
    chooseMenuItem(R.id.menu_favourite_stations);
    // Rows 1 and 3 of the full list are these two stations, shown in list order.
    assertEquals(Arrays.asList("Kutaisi Rock", "Mtskheta Classic"), shownNames());
    star(0).performClick();
    // Unstarring row 0 of the filtered list removes that station from the view at once.
    assertEquals(Arrays.asList("Mtskheta Classic"), shownNames());
    start();
    // A new activity still shows only favourites, so the filter choice outlives the activity.
    assertEquals(Arrays.asList("Mtskheta Classic"), shownNames());
    assertEquals(View.GONE, activity.emptyListView.getVisibility());
    chooseMenuItem(R.id.menu_favourite_stations);
    // Choosing the item again turns the filter off.
    assertEquals(StationListTest.STATIONS, shownNames());
  }

  @Test
  public void noFavouritesShowsTheEmptyListText() {
    start();
    chooseMenuItem(R.id.menu_favourite_stations);
    assertEquals(0, activity.stationAdapter.getItemCount());
    assertEquals(View.VISIBLE, activity.emptyListView.getVisibility());
  }

  @Test
  public void searchFiltersTheListAndForwardStepsThroughTheShownRows() {
    start();
    row(0).performClick();
    // Neither shown name contains "tA" in that exact case, only "ta", so the match ignores case.
    searchView().setQuery("tA", false);
    List<String> shown = Arrays.asList("Kutaisi Rock", "Mtskheta Classic");
    assertEquals(shown, shownNames());
    // The playing station is filtered out, so forward starts at the first shown row.
    assertEquals(-1, preferences().getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", 0));
    activity.forwardButton.performClick();
    // Forward from -1 goes to the first shown row, and the second press goes to the next one.
    activity.forwardButton.performClick();
    assertEquals("Mtskheta Classic", preferences().getString("CURRENT_RADIO_STATION_NAME", ""));
    searchView().setQuery("", true);
    assertEquals(StationListTest.STATIONS, shownNames());
    // With the full list back, the stored position follows the playing station to its full-list
    // row, 3.
    assertEquals(3, preferences().getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", 0));
  }
}
