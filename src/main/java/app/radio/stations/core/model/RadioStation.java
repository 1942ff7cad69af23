/*
 * Plain data holder passed between the list adapter and the station database; its fields are set
 * directly.
 */
package app.radio.stations.core.model;

/** One radio station: its name, the drawable name of its icon, its stream URL and its flag. */
public class RadioStation {
  public String name;
  public String iconId;
  public String url;
  /** 1 for a favourite station, 0 otherwise. */
  public float favourite;

  public RadioStation() {}

  public RadioStation(String name, String iconId, String url) {
    this.name = name;
    this.iconId = iconId;
    this.url = url;
  }
}
