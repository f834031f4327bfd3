/*
 * Finds the local VLC executable and builds the command that starts it. isVlcAvailable searches
 * once per JVM and caches the result in vlcPath, with an empty string meaning not found;
 * getCommand checks it first and throws when VLC is missing. On Windows the command runs a
 * generated VBScript through cscript, which quotes and joins its arguments and starts them hidden
 * without waiting.
 */
package com.drarara.streamingClient.vlc;

import com.drarara.util.WinRegistry;
import com.drarara.util.OperatingSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

final public class VlcLauncher {
  /**
   * Null until the first isVlcAvailable call, then either a quoted existing path or an empty
   * string for not installed.
   */
  private static String vlcPath;
  
  private static final Logger logger = Logger 
          .getLogger(VlcLauncher.class.getName());

  /**
   * @return the command to execute VLC in shell
   */
  static public List<String> getCommand() {
    if (!isVlcAvailable()) {
      throw new RuntimeException("Vlc is not installed!");
    } else if (OperatingSystem.isWindows()) {
      return Arrays.asList("cscript.exe",
              OperatingSystem.quotePath(getStartScriptFile().getAbsolutePath()),
              vlcPath);
    } else {
      return Arrays.asList(vlcPath);
    }
  }

  private static File getStartScriptFile() {
    // Resolved against the working directory; an existing file there is reused as is, without
    // checking its content.
    File startScript = new File("./start_vlc.vbs");

    if (!startScript.exists()) {
      String[] scriptLines = new String[] {
          "For Each arg in WScript.Arguments",
          "command = command & \"\"\"\" & arg & \"\"\"\" & \" \"",
          "Next",
          "CreateObject(\"Wscript.Shell\").Run command, 0, False"
      };

      StringBuilder script = new StringBuilder();
      for (String scriptLine : scriptLines) {
        script.append(scriptLine).append("\r\n");
      }

      // write script to FS
      try {
        startScript.createNewFile();
        OutputStream out = new FileOutputStream(startScript);
        out.write(script.toString().getBytes());
        out.close();
      } catch (IOException e) {
        logger.severe("UNABLE TO STORE SCRIPT FILE TO START EXTERNAL PROGRAM! ABORTING!!!");
        throw new RuntimeException("Unable to store script file to start VLC", e);
      }
    }

    return startScript;
  }

  /**
   * @return <code>true</code> if VLC is locally installed and available to be
   *         used by <code>this</code> class
   */
  public static boolean isVlcAvailable() {
    if (vlcPath == null) {
      if (OperatingSystem.isWindows()) {
        try {
          vlcPath = WinRegistry.readString("SOFTWARE\\VideoLAN\\VLC", "");
          // A missing or empty value in the default registry view falls back to the Wow6432Node
          // view used for 32-bit installs.
          if(vlcPath == null || vlcPath.equals("")) {
            vlcPath = WinRegistry.readString("SOFTWARE\\Wow6432Node\\VideoLAN\\VLC", "");
          }
        } catch (Exception e) {
          logger.warning("unable to read VLC installation dir from registry "+
              "(w/o WoW). Assuming not installed." + e.getMessage());
        }
        // The last Windows fallback is the ProgramFiles directory; an unset variable concatenates
        // as the text null.
        if(vlcPath == null || vlcPath.equals("")) {
          vlcPath = System.getenv("ProgramFiles") + File.separator + "VideoLAN" + File.separator + "VLC" + File.separator + "vlc.exe";
        }
      } else if(OperatingSystem.isMacOs()) {
        vlcPath = "/Applications/VLC.app/Contents/MacOS/VLC";
      } else if(OperatingSystem.isLinux()) {
        vlcPath = System.getProperty("com.drarara.vlc", "/usr/bin/vlc");
      }
      
      // Existence is tested on the raw path, which is quoted only after it passes; because the
      // result is cached, this check runs once.
      if(!new File(vlcPath).exists()) {
        logger.warning("VLC not found at expected location: " + vlcPath);
        vlcPath = "";
      } else {
        vlcPath = OperatingSystem.quotePath(vlcPath);
      }
    }

    return !vlcPath.equals("");
  }
}
