/*
 * Wraps one raw VLC answer as text plus an optional number that parse reads from its lines.
 */
package com.drarara.streamingClient.vlc;

public final class VlcResponse {
  public String text;
  public Long number;

  @Override
  public String toString() {
    return text;
  }

  public static VlcResponse parse(String text) {
    VlcResponse ret = new VlcResponse();

    ret.text = text;

    String s = text;
    s = s.replaceAll("\r\n", "\n");
    s = s.replaceAll("\r", "\n");
    String[] lines = s.split("\n");

    // parse answer string
    for (String l : lines) {
      if (l.equals(">")) {
        continue;
      }

      if (ret.number != null) {
        ret.number = null;
      } else {
        try {
          ret.number = Long.parseLong(l);
        } catch (NumberFormatException e) {
        }
      }
    }

    return ret;
  }
}
