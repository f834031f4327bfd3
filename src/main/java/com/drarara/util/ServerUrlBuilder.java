package com.drarara.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Logger;

public final class ServerUrlBuilder {

	private static final Logger logger = Logger.getLogger(ServerUrlBuilder.class.getName());
	private String separator = "?";
	private StringBuilder builder;

	private ServerUrlBuilder(StringBuilder builderInstance) {
		this.builder = builderInstance;
	}

	public ServerUrlBuilder(String newPath) {
		builder = new StringBuilder("https://acmeradio-server.example/").append(newPath);
	}

	private ServerUrlBuilder() {
	}

	public static ServerUrlBuilder fromUrl(String url) {
		ServerUrlBuilder builder = new ServerUrlBuilder(new StringBuilder(url == null ? "" : url));
		if (url != null && url.contains("?"))
			builder.separator = "&";

		return builder;
	}

	public static ServerUrlBuilder fromPath(String absoluteOrRelativePath) {
		return fromUrl(new StringBuilder("https://acmeradio-server.example").append(absoluteOrRelativePath.startsWith("/") ? "" : "/").append(absoluteOrRelativePath).toString());
	}

	public final ServerUrlBuilder appendPath(String newPath) {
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

	public final ServerUrlBuilder addParam(String key, Object value) {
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

	public final ServerUrlBuilder appendSegment(String string) {
		return appendPath(string);
	}

	@Override
	public final String toString() {
		return builder.toString();
	}

}
