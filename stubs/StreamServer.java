// Stand-in for the radio stations' stream servers, which can't be had here. It listens on this
// machine's loopback and serves each station path as an endless silent WAV stream; a request with
// "Icy-MetaData: 1" gets an icy-metaint header and a StreamTitle block after every metaint bytes.
//
// Run: java stubs/StreamServer.java PORT /path='Artist - Title' [/path='Artist - Title' ...]
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StreamServer {
  static final int METAINT = 8000;
  static final Map<String, String> titles = new HashMap<>();

  public static void main(String[] args) throws IOException {
    for (int i = 1; i < args.length; i++) {
      titles.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
    }
    // It binds to loopback only, so the app must reach it on this machine and not at a station's
    // own host.
    try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
      while (true) {
        Socket socket = server.accept();
        new Thread(() -> serve(socket)).start();
      }
    }
  }

  static void serve(Socket socket) {
    try (socket) {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
      String path = in.readLine().split(" ")[1];
      boolean metadata = false;
      for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
        metadata |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
      }
      OutputStream out = socket.getOutputStream();
      String title = titles.get(path);
      if (title == null) {
        out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        return;
      }
      out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\n"
          + (metadata ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
      byte[] audio = new byte[METAINT];
      // WAV header: 8 kHz, mono, 16-bit PCM, of unknown length; the rest of the first block is silence.
      byte[] header = {'R', 'I', 'F', 'F', -1, -1, -1, -1, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0,
          0x40, 0x1f, 0, 0, (byte) 0x80, 0x3e, 0, 0, 2, 0, 16, 0, 'd', 'a', 't', 'a', -1, -1, -1, -1};
      System.arraycopy(header, 0, audio, 0, header.length);
      byte[] block = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
      byte[] meta = new byte[1 + (block.length + 15) / 16 * 16];
      meta[0] = (byte) ((block.length + 15) / 16);
      System.arraycopy(block, 0, meta, 1, block.length);
      while (true) {
        // Every block after the first is all zeros with the same title block. The title never
        // changes, unlike a live station, whose StreamTitle follows what is playing.
        out.write(audio);
        java.util.Arrays.fill(audio, (byte) 0);
        if (metadata) {
          out.write(meta);
        }
        out.flush();
        Thread.sleep(500);
      }
    } catch (IOException | InterruptedException e) {
      // The listener went away.
    }
  }
}
