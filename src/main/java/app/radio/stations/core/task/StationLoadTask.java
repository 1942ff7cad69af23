/*
 * Runs once on a background thread. It takes the current stream URL from the preferences, requests
 * the stream with ICY metadata, skips the first block of audio and parses the StreamTitle field of
 * the metadata that follows. Whichever step fails, exactly one local broadcast goes out with an
 * artist and a title.
 */
package app.radio.stations.core.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the first ICY metadata block of the current station's stream and broadcasts the song's
 * artist and title. A part that can't be read is sent as "null".
 */
@SuppressWarnings("deprecation")
public class StationLoadTask extends AsyncTask<Void, Void, Void> {
  public Context context;

  public StationLoadTask(Context context) {
    // The application context is kept so that the task holds no reference to the caller while it
    // runs.
    this.context = context.getApplicationContext();
  }

  @Override
  protected Void doInBackground(Void... params) {
    String artist = "null";
    String title = "null";
    String url =
        context
            .getSharedPreferences("GeorgianRadioOnline", Context.MODE_PRIVATE)
            .getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", "");
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(5000);
      // Asks the server to interleave metadata with the audio; a server that does so answers with
      // the icy-metaint header.
      connection.setRequestProperty("Icy-MetaData", "1");
      try (InputStream stream = connection.getInputStream()) {
        DataInputStream input = new DataInputStream(stream);
        // icy-metaint is the number of audio bytes before each metadata block. If the header is
        // missing, parseInt fails, and the catch below leaves both parts as "null".
        input.readFully(new byte[Integer.parseInt(connection.getHeaderField("icy-metaint"))]);
        // The length byte counts 16-byte units, so a value of 3 means 48 bytes of metadata.
        byte[] metadata = new byte[input.readUnsignedByte() * 16];
        input.readFully(metadata);
        String text = new String(metadata, StandardCharsets.UTF_8);
        int start = text.indexOf("StreamTitle='");
        if (start >= 0) {
          start += "StreamTitle='".length();
          // If the closing "'; is missing, indexOf returns -1 and substring throws, which again
          // leaves the "null" parts.
          String streamTitle = text.substring(start, text.indexOf("';", start));
          // The text is split at the first " - ", so "A - B" gives artist A and title B. Without a
          // separator the whole text becomes the title and the artist stays "null".
          int separator = streamTitle.indexOf(" - ");
          if (separator >= 0) {
            artist = streamTitle.substring(0, separator);
            title = streamTitle.substring(separator + 3);
          } else {
            title = streamTitle;
          }
        }
      } finally {
        connection.disconnect();
      }
    } catch (IOException | RuntimeException e) {
      // No server or no metadata: the parts stay "null".
    }
    Intent intent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA");
    intent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME", artist);
    intent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME", title);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    return null;
  }
}
