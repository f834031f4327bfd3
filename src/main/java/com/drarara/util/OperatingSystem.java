/*
 * Detects the OS from the os.name property on first query and caches the result in static flags.
 * Each getter runs init(false) if nothing is initialized yet. init(true) only marks the state
 * forced and initialized, so without an earlier detection every OS getter then returns false.
 */
package com.drarara.util;

public final class OperatingSystem {

	private static boolean macOs;
	private static boolean windows;
	private static boolean initialized;
	private static boolean forcedFlag;
	private static boolean linux;

	public static void init(boolean force) {
		if (force)
			forcedFlag = true;
		else
			{
				// Substring checks, so "Windows 10" sets windows. The flags are set independently
				// of one another.
				macOs = System.getProperty("os.name").contains("Mac OS X");
				windows = System.getProperty("os.name").contains("Windows");
				linux = System.getProperty("os.name").contains("Linux");
			}
		initialized = true;
	}

	public static boolean isForced() {
		if (!initialized)
			init(false);
		return forcedFlag;
	}

	public static boolean isMacOs() {
		if (!initialized)
			init(false);
		return macOs;
	}

	public static boolean isWindows() {
		if (!initialized)
			init(false);
		return windows;
	}

	public static boolean isLinux() {
		if (!initialized)
			init(false);
		return linux;
	}

	public static String quotePath(String executablePath) {
		if (isWindows()) {
			// Wraps the path in double quotes so a path with spaces stays a single argument on
			// Windows; paths on unrecognized systems are returned unchanged.
			return "\"" + executablePath + "\"";
		} else if (isMacOs() || isLinux()) {
			return executablePath.replaceAll(" ", "\\ ");
		}
		return executablePath;
	}

}
