/*
 * Lets the list owner decide what a star tap does with the station and its current row.
 */
package app.radio.stations.core.adapter;

import app.radio.stations.core.model.RadioStation;

/** Called when the favourite star of a station row is tapped. */
public interface StationFavouriteListener {
  void onStationFavouriteChange(RadioStation station, int position);
}
