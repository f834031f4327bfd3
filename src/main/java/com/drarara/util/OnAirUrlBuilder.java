/*
 * Builds a server URL in two phases, first a path and then query parameters. separator records the
 * phase: it starts as ?, becomes & after the first parameter, or becomes & at once when fromUrl is
 * given a URL that already contains ?, and from then on appendPath throws.
 */
package com.drarara.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Logger;

public final class OnAirUrlBuilder {

	private static final Logger logger = Logger.getLogger(OnAirUrlBuilder.class.getName());
	private String separator = "?";
	private StringBuilder builder;

	private OnAirUrlBuilder(StringBuilder builderInstance) {
		this.builder = builderInstance;
	}

	public OnAirUrlBuilder(String newPath) {
		// Joins the base and the path with a slash even if newPath already starts with one, unlike
		// fromPath.
		builder = new StringBuilder(serverBase()).append("/").append(newPath);
	}

	private OnAirUrlBuilder() {
	}

	/** The server's base address: the setting com.drarara.server, or the product server. */
	public static String serverBase() {
		return System.getProperty("com.drarara.server", "https://acmeradio-server.example");
	}

	public static OnAirUrlBuilder fromUrl(String url) {
		// A null url yields an empty builder instead of a NullPointerException.
		OnAirUrlBuilder builder = new OnAirUrlBuilder(new StringBuilder(url == null ? "" : url));
		if (url != null && url.contains("?"))
			builder.separator = "&";

		return builder;
	}

	public static OnAirUrlBuilder fromPath(String absoluteOrRelativePath) {
		// A slash is added only when the path lacks one, so users/1 and /users/1 both give the
		// server base followed by /users/1.
		return fromUrl(new StringBuilder(serverBase()).append(absoluteOrRelativePath.startsWith("/") ? "" : "/").append(absoluteOrRelativePath).toString());
	}

	public final OnAirUrlBuilder appendPath(String newPath) {
		if (newPath == null)
			return this;

		if (separator.equals("?")) {
			// just a path: we can append
			if (!builder.toString().endsWith("/") && !newPath.startsWith("/"))
				builder.append("/");
		} else {
			// forbid calling this method in the middle of parameters
			throw new IllegalStateException("cannot change path after adding parameters");
		}

		builder.append(newPath);
		return this;
	}

	public final OnAirUrlBuilder addParam(String key, Object value) {
		// A null value drops the whole parameter, key included; addParam(a, 1) then addParam(b, x
		// y) gives ?a=1&b=x+y, since URLEncoder turns spaces into +.
		if (value == null)
			return this;

		builder.append(separator);
		separator = "&";
		builder.append(key).append("=");
		try {
			builder.append(URLEncoder.encode(value.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		return this;
	}

	public final OnAirUrlBuilder appendSegment(String string) {
		return appendPath(string);
	}

	@Override
	public final String toString() {
		return builder.toString();
	}

}
