/*
 * Runs StationLoadTask against a one-shot HTTP server on loopback and checks what the control bar
 * shows. It also checks that a destroyed activity no longer takes the metadata broadcast.
 */
package com.z9.jur.georgianradioonline.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.radio.stations.core.model.RadioStation;

import com.z9.jur.georgianradioonline.AppTest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NowPlayingTest extends AppTest {
  /** Serves one stream request on loopback with the given headers and bytes; returns its URL. */
  static String stream(String headers, byte[] body) throws IOException {
    // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
    // request.
    ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    new Thread(
            () -> {
              // The server socket closes together with the connection, so each URL serves exactly
              // one request.
              try (server;
                  Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads request lines up to the blank line that ends the headers; the request
                // itself is not checked.
                while (!in.readLine().isEmpty()) {}
                // An HTTP/1.0 reply with no length lets the body end when the socket closes.
                socket.getOutputStream().write(("HTTP/1.0 200 OK\r\n" + headers + "\r\n").getBytes());
                socket.getOutputStream().write(body);
              } catch (IOException e) {
                // The test fails on the text it reads.
              }
            })
        .start();
    return "http://127.0.0.1:" + server.getLocalPort() + "/station";
  }

  void play(String url) throws Exception {
    // Playing a station starts the load task, which the test waits on below.
    activity.onStationPlay(new RadioStation("Test Station", "default", url), 0);
    // Set after onStationPlay, so the test can tell whether the broadcast replaced it.
    activity.songArtistView.setText("Earlier");
    // Waits up to 10 s for the background task; idle then delivers its broadcast on the main
    // looper.
    activity.loadTask.get(10, TimeUnit.SECONDS);
    idle();
  }

  @Test
  public void theStreamTitleFillsTheControlBar() throws Exception {
    start();
    // 16 audio bytes, one length byte, then 3 × 16 = 48 bytes of metadata.
    byte[] body = new byte[16 + 1 + 48];
    body[16] = 3;
    byte[] title = "StreamTitle='Nino - Morning Song';".getBytes(StandardCharsets.UTF_8);
    System.arraycopy(title, 0, body, 17, title.length);
    // icy-metaint 16 tells the task to skip exactly those 16 audio bytes.
    play(stream("icy-metaint: 16\r\n", body));
    assertEquals("Nino", activity.songArtistView.getText().toString());
    assertEquals("Morning Song", activity.songTitleView.getText().toString());
  }

  @Test
  public void aStreamWithoutMetadataLeavesTheText() throws Exception {
    start();
    // With no icy-metaint header the task sends "null" parts, and the test expects the earlier
    // text to stay.
    play(stream("", new byte[64]));
    assertEquals("Earlier", activity.songArtistView.getText().toString());
  }

  @Test
  public void aDestroyedScreenNoLongerTakesTheSongText() {
    ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
    closed.get().songArtistView.setText("Earlier");
    // Destroying the first activity must unregister its receiver.
    closed.destroy();
    start();
    // sendBroadcastSync delivers at once, so the asserts below see the result without idling.
    LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
        new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA")
            .putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME", "Nino")
            .putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME", "Morning Song"));
    assertEquals("Earlier", closed.get().songArtistView.getText().toString());
    assertEquals("Nino", activity.songArtistView.getText().toString());
  }
}
