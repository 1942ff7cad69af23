/*
 * Lets the list owner play the tapped station, which arrives with its current row.
 */
package app.radio.stations.core.adapter;

import app.radio.stations.core.model.RadioStation;

/** Called when a station row is tapped. */
public interface StationPlayListener {
  void onStationPlay(RadioStation station, int position);
}
