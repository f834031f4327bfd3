package com.drarara.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads string values from the Windows registry under HKEY_LOCAL_MACHINE, through the reg tool.
 */
public final class WinRegistry {

	private WinRegistry() {
	}

	/**
	 * @param key the key below HKEY_LOCAL_MACHINE, e.g. SOFTWARE\VideoLAN\VLC
	 * @param valueName the value to read; an empty name reads the key's default value
	 * @return the value, or null if the key or value does not exist
	 */
	public static String readString(String key, String valueName) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>(Arrays.asList("reg", "query", "HKLM\\" + key));
		if (valueName.isEmpty()) {
			command.add("/ve");
		} else {
			command.addAll(Arrays.asList("/v", valueName));
		}
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String value = null;
		String line;
		// a value line reads "    (Default)    REG_SZ    C:\Program Files\VideoLAN\VLC"
		while ((line = reader.readLine()) != null) {
			int type = line.indexOf("REG_SZ");
			if (type >= 0) {
				value = line.substring(type + "REG_SZ".length()).trim();
			}
		}
		reader.close();
		p.waitFor();
		return value;
	}
}
