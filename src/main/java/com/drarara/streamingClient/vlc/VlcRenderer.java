/*
 * Plays streams by starting a local VLC process and driving it through its RC text interface on a
 * loopback TCP port. flush starts VLC lazily and connects the control socket. sendSync, writeByte,
 * reset and setEnabled each send one command line through sendCommand, which reads back whatever
 * arrives shortly afterwards. finish hands shutdown to a VlcKillerThread, and wrapOutput can
 * attach a retry that re-adds the last URL.
 */
package com.drarara.streamingClient.vlc;

import com.drarara.ReentrantGate;
import com.drarara.messaging.model.SongMsg;
import com.drarara.device.PortFinder;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.streamingClient.FlowTrackingOutputStream;
import com.drarara.streamingClient.BaseRenderer;
import com.drarara.util.ApiUtils;
import com.drarara.util.OnAirUrlBuilder;
import com.drarara.util.OperatingSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class VlcRenderer extends BaseRenderer {
  static final Logger logger = Logger.getLogger(VlcRenderer.class.getName());
  /**
   * Null while no VLC runs; flush starts one only then, and a failed start or the killer thread
   * sets it back to null.
   */
  protected Process process;
  protected int rcPort;
  protected List<String> command;
  /**
   * Set by sendSync and cleared by reset and finish; it decides which pause toggles setEnabled
   * accepts.
   */
  private boolean rendering = false;
  protected boolean closing;
  protected PrintWriter writer;
  protected InputStream reader;
  protected long[] songIds;

  /**
   * Last URL added to VLC, with close_at_end_of_song already set; VlcRenderRetryTask replays it.
   */
  String currentUrl = null;

  /**
   * At least one ID is required, because getPosition reads index 0.
   */
  public VlcRenderer(long... songId) {
    this.songIds = songId;
  }

  @Override
  public final void flush() {
    if (process == null) {
      this.rcPort = PortFinder.findFreePort();
      List<String> command = VlcLauncher.getCommand();

      if (!startProcess(command)) {
        logger.severe("failed to start VLC!");
      }
    }
  }

  @Override
  public final long getPosition() {
    return songIds[0];
  }

  private boolean startProcess(List<String> command) {
    boolean result = false;

    // copy the base command
    this.command = new ArrayList<String>();
    this.command.addAll(command);

    // add our own parameters to vlc
    List<String> myParms = new ArrayList<String>();
    myParms.add("--rc-host=127.0.0.1:" + rcPort);
    myParms.add("--intf=rc");
    if (OperatingSystem.isMacOs() || OperatingSystem.isLinux()) {
      myParms.add("--rc-fake-tty");
    }

    this.command.addAll(myParms);

    // a channel left from an earlier process points at an old port
    if (writer != null) {
      writer.close();
    }
    writer = null;
    reader = null;

    // start process
    process = launchProcess(this.command);
    Process vlcProcess = process;
    ApiUtils.captureProcessOutput(vlcProcess, "VLC", logger, null);

    // wait for vlc to be fully started
    try {
      Thread.sleep(50);
      // One 50 ms pause, then 4 * 10 = 40 attempts 100 ms apart, so VLC gets roughly 4 seconds to
      // open its RC port.
      for (int i = 0; i < 4 * 10; i++) {
        if (connectControlChannel()) {
          result = true;
          break;
        }

        Thread.sleep(100);
      }
    } catch (InterruptedException e) {
      // Interruption ends the wait with result still false, so the new process is destroyed below.
      Thread.currentThread().interrupt();
    }

    if (!result) {
      logger.severe("Error starting VLC instance (could not establish RC channel). Aborting.");
      vlcProcess.destroy();
      process = null;
    } else {
      logger.info("VLC successfully started.");
    }

    return result;
  }

  private final synchronized Process launchProcess(List<String> command) {
    String[] commands = command.toArray(new String[command.size()]);

    StringBuilder commandString = new StringBuilder();
    for (String a : commands) {
      commandString.append(a).append(" ");
    }

    logger.info("Executing external command: " + commandString.toString());

    try {
      Process p = Runtime.getRuntime().exec(commands);
      // Each launched process gets its own VlcQuitTask registered with ReentrantGate; the joined
      // command string serves only the log lines.
      ReentrantGate.INSTANCE.defer(new VlcQuitTask(this, p));
      return p;
    } catch (IOException e) {
      logger.severe("Unable to start VLC!  command=" + commandString.toString());
      // The IOException is rethrown unchecked, so it escapes flush instead of reaching its 'failed
      // to start VLC' log.
      throw new RuntimeException(e);
    }
  }

  private boolean connectControlChannel() {
    boolean connected = true;

    if (writer == null || reader == null) {
      try {
        Socket socket = new Socket("127.0.0.1", rcPort);
        reader = socket.getInputStream();
        writer = new PrintWriter(socket.getOutputStream(), true);
      } catch (Exception e) {
        logger.info("unable to establish control channel to VLC (RC interface).");
        // Any exception, such as a refused connection while VLC is still starting, yields false.
        connected = false;
      }
    }

    return connected;
  }

  final synchronized VlcResponse sendCommand(String command) {
    VlcResponse result = null;

    logger.info("Sending message to VLC port " + rcPort + ":" + command);

    if (!connectControlChannel()) {
      // no control channel: empty response
      result = new VlcResponse();
    } else {
      writer.println(command);
      writer.flush();
      // The answer is only what arrives within readAnswer's 50 ms window; later bytes are read as
      // part of the next command's answer.
      String a = readAnswer(reader);
      result = VlcResponse.parse(a);
      logger.fine("Received VLC answer from port " + rcPort + ":" + result.toString());
    }

    return result;
  }

  private static String readAnswer(InputStream reader) {
    StringBuilder answer = new StringBuilder();

    try {
      // After a fixed 50 ms wait, only bytes already buffered are drained, so the loop never
      // blocks; an IOException keeps what was collected.
      Thread.sleep(50);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }

    try {
      while (reader.available() > 0) {
        byte[] buffer = new byte[reader.available()];
        int bytesRead = reader.read(buffer);
        answer.append(new String(buffer, 0, bytesRead));
      }
    } catch (IOException e) {
    }

    if (answer.length() > 0) {
      // Drops the last character, so an answer like 'x\n' becomes 'x'.
      answer.deleteCharAt(answer.length() - 1);
    }

    return answer.toString();
  }

  @Override
  public final void finish() {
    closing = true;
    if (process != null) {
      new VlcKillerThread(this, "VlcKiller").start();
      rendering = false;
    }
  }

  @Override
  public final void sendSync(OnAirUrlBuilder url, SyncRequest sync, SongMsg song) {
    super.sendSync(url, sync, song);
    String playUrl = url//
            .addParam("close_at_end_of_song", false)//
            .toString();

    logger.info("VLC connecting to URL " + playUrl);
    sendCommand("add " + playUrl);
    currentUrl = playUrl;
    rendering = true;
  }

  @Override
  public final void receiveSync(OnAirUrlBuilder url, SyncRequest sync, SongMsg song) {
    super.receiveSync(url, sync, song);
    sendSync(url, sync, song);
  }

  @Override
  public final boolean isReady() {
    return rendering;
  }

  @Override
  public final void writeByte(byte volume) {
    // The byte is clamped to 0..100 and then doubled, so 50 sends 'volume 100' and 120 is clamped
    // to 100, sending 'volume 200'.
    if (volume < 0) {
      volume = 0;
    } else if (volume > 100) {
      volume = 100;
    }

    int increaseEveryXVolume = 2;

    sendCommand("volume " + (volume * increaseEveryXVolume));
  }

  @Override
  public final void reset() {
    sendCommand("stop");
    rendering = false;
  }

  /**
   * Toggles VLC's pause state unless the superclass already handled the call;
   * returns false for a repeated call.
   */
  @Override
  public final boolean setEnabled(boolean enabled) {
    boolean result = true;

    if (super.setEnabled(enabled)) {
      return result;
    }

    // pause can only be called once at a time
    if (!(rendering && enabled) &&
            !(!rendering && !enabled)) {
      logger.info("Ignoring double call to pause");
      result = false;
    } else {
      sendCommand("pause");
      rendering = !enabled;
    }

    return result;
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + " ( rendering = " + rendering + ", rcPort = " + rcPort
            + ")";
  }

  @Override
  public final OutputStream wrapOutput(OutputStream stream, NextSongMarker marker) {
    // Wraps only for a nonzero byte rate. The size passed is 50 seconds of data with a 1 MiB
    // floor, e.g. 16000 B/s gives 800000, raised to 1048576.
    if (marker != null && marker.bytesPerSecond != 0) {
      return new FlowTrackingOutputStream(
              this,
              Math.max(marker.bytesPerSecond * 50, 1024 * 1024),
              stream,
              new VlcRenderRetryTask(this));
    } else {
      return stream;
    }
  }

  @Override
  protected final String[] getSupportedTypes() {
    return null;
  }
}
