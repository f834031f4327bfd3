/*
 * Static helpers used across the client: Gson setup, AES encryption of strings, authorized HTTP
 * calls, MD5/Base64 hashing, stream and HTTP-header reading, and small parsing and platform
 * helpers. httpGet, httpPut and httpPost build an Apache request and pass it to executeForString.
 * That method has executeAuthorized add auth headers and open an HttpConnection, turns a 401 into
 * fixed text, and otherwise reads the body as UTF-8, closing the connection on every path. encrypt
 * and decrypt use the same getAesKey key and cipher transform, so each reverses the other, and
 * decrypt remembers its results in the static decryptCache.
 */
package com.drarara.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drarara.ResultCallback;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.IMessageHubConnector.Message;
import com.drarara.messaging.model.SignInResponseMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.SongMsg.SongJsonAdapter;
import com.drarara.streamUtils.NextSongMarker;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;

public class ApiUtils {

	final static Logger logger = Logger.getLogger(ApiUtils.class.getName());

	/**
	 * Maps Base64 ciphertext to decrypted plaintext. Only decrypt fills it, nothing removes
	 * entries, and the static map is shared by every caller.
	 */
	private static HashMap<String, String> decryptCache = new HashMap<String, String>();

	public static Gson createGson() {
		// Only fields marked @Expose are read or written. SongMsg and Message get custom adapters,
		// and the Message adapter comes from a placeholder Message(null, null).
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(SongMsg.class, new SongJsonAdapter()).registerTypeAdapter(Message.class, new Message(null, null).messageJsonAdapter()).create();
	}

	/**
	 * Null and values above 100 become 100, and negatives become 0; for example 120 gives 100, -5
	 * gives 0 and 42 stays 42.
	 */
	public static byte clampPercent(Byte n) {
		if (n == null || n > 100)
			return 100;
		else if (n < 0)
			return 0;
		else
			return n;
	}

	public static boolean objectsEqual(Object firstObject, Object secondObject) {
		// Null-safe equality: two nulls are equal, a single null is unequal, and otherwise the
		// first object's equals decides.
		return (firstObject == null && secondObject == null) || (firstObject != null && secondObject != null && firstObject.equals(secondObject));
	}

	/**
	 * XORs the hashCode of each non-null argument, so nulls are skipped and an empty call gives 0.
	 * Order does not matter and equal pairs cancel, so xorHash(a, a) is 0.
	 */
	public static int xorHash(Object... objects) {
		int hash = 0;
		for (Object o : objects)
			if (o != null)
				hash = hash ^ o.hashCode();

		return hash;
	}

	private static byte[] getAesKey() {
		// Reverses a fixed literal and copies the first 16 of its platform-default bytes into a
		// 128-bit AES key. arraycopy throws if fewer than 16 bytes are available.
		String s = new StringBuilder("AES_KEY_PLACEHOLDER_REPLACE_ME").reverse().toString();
		byte[] key = new byte[16];
		System.arraycopy(s.getBytes(), 0, key, 0, 16);
		return key;
	}

	/**
	 * A null list gives null. Null elements are skipped without leaving a separator and each
	 * element is trimmed, so [" a", null, "b "] with "," gives "a,b".
	 */
	public static String joinStrings(Collection<?> list, String separator) {
		if (list == null)
			return null;

		StringBuilder ret = new StringBuilder();
		boolean first = true;
		for (Object o : list) {
			if (o != null) {
				if (first)
					first = false;
				else
					ret.append(separator);

				ret.append(o.toString().trim());
			}
		}

		return ret.toString();
	}

	/**
	 * Null passes through unchanged. Otherwise the string's platform-default bytes are encrypted
	 * with AES/ECB/PKCS5Padding and returned as Base64, and any failure is logged and rethrown as
	 * a RuntimeException.
	 */
	public static String encrypt(String string) {
		if (string == null)
			return null;

		try {
			byte[] rawKey = getAesKey();
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(string.getBytes());
			return base64Encode(encrypted);
		}
		catch (Exception e) {
			LogFormatter.logSevere(logger, e, "error encrypting String: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public static String decrypt(String encrypted) {

		if (encrypted == null)
			return null;

		try {

			// The cache is checked before any Base64 or cipher work, so a ciphertext seen before
			// is answered directly from the map.
			String cached = decryptCache.get(encrypted);
			if (cached != null) {
				return cached;
			}
			byte[] raw = Base64.decodeBase64(encrypted.getBytes());
			SecretKeySpec skeySpec = new SecretKeySpec(getAesKey(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] original = cipher.doFinal(raw);

			// Uses the platform default charset, which matches the getBytes() call in encrypt.
			String ret = new String(original);
			decryptCache.put(encrypted, ret);
			return ret;
		}
		catch (Exception ex) {
			LogFormatter.logSevere(logger, ex, "error decrypting String: " + ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	public static String httpGet(String url) throws IOException {
		return executeForString(new HttpGet(url));
	}

	public static String httpPut(String url, String jsonContent) throws IOException {
		HttpPut put = new HttpPut(url);
		put.setEntity(new ByteArrayEntity(toUtf8Bytes(jsonContent)));
		return executeForString(put);
	}

	public static String httpPost(String url, String jsonContent) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new ByteArrayEntity(toUtf8Bytes(jsonContent)));
		return executeForString(post);
	}

	/**
	 * A 401 returns the literal denial text instead of throwing, so callers receive it as an
	 * ordinary body. For any other status the response stream is read, a failed read (null)
	 * becomes an IOException, and the finally block closes the connection in every case.
	 */
	private static String executeForString(HttpRequestBase post) throws IOException {
		HttpConnection response = executeAuthorized(post);
		try {
			int code = response.getStatusCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
				return "AUTHENTICATION DENIED!";
			String body = readTextPolling(response.getResponseStream(), false);
			if (body == null)
				throw new IOException("Error reading response body");
			return body;
		}
		finally {
			response.close();
		}

	}

	/**
	 * The user, token and device headers are added only when LocalDataStorage is initialized;
	 * otherwise the request goes out without them. The device header is also skipped when
	 * globalDeviceId is null.
	 */
	private static HttpConnection executeAuthorized(HttpRequestBase request) throws IOException {
		if (LocalDataStorage.isInitialized()) {
			LocalDataStorage ls = LocalDataStorage.get();
			request.addHeader("X-OnAir-User", ls.getDeviceData().userEmail);
			request.addHeader("X-OnAir-Token", ls.getDeviceData().getToken());
			Long deviceId = ls.getDeviceData().globalDeviceId;
			if (deviceId != null)
				request.addHeader("X-OnAir-Device", Long.toString(deviceId));
		}
		return HttpConnection.open(request);
	}

	/**
	 * Same flow as executeForString but returns raw bytes; a 401 yields the bytes of the denial
	 * text.
	 */
	public static byte[] executeForBytes(HttpRequestBase request) throws IOException {
		HttpConnection response = executeAuthorized(request);
		try {
			int code = response.getStatusCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
				return "AUTHENTICATION DENIED!".getBytes();
			byte[] body = readStreamBytes(response.getResponseStream());
			if (body == null)
				throw new IOException("Error reading response body");
			return body;
		}
		finally {
			response.close();
		}
	}

	/**
	 * Swallows NoSuchAlgorithmException and returns null in that case.
	 */
	public static MessageDigest md5Digest() {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
		}
		return md5;
	}

	public static String base64Encode(byte[] input) {
		return new String(Base64.encodeBase64(input));
	}

	/**
	 * Null or empty input returns "" instead of the digest of empty input. Otherwise it returns
	 * the 16-byte MD5 as 24 Base64 characters.
	 */
	public static String md5Base64(byte[] input) {

		if (input == null || input.length == 0)
			return "";

		MessageDigest md5 = md5Digest();
		md5.reset();
		md5.update(input);
		byte[] digest = md5.digest();
		String ret = base64Encode(digest);
		md5.reset();
		return ret;
	}

	/**
	 * Returns null if the file cannot be opened or read. The file is read through a 128 KiB direct
	 * buffer, each chunk is copied into a heap array in slices of up to 64 KiB to feed the digest,
	 * and the stream is closed in finally.
	 */
	public static String hashFile(File file) {

		// open the file
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			logger.severe("Unable to compute hash for file " + file.getName() + " (not found)");
			return null;
		}
		FileChannel ch = fileInputStream.getChannel();

		// The size of the read buffer is related to the MD5 digest buffer
		// we do not want to allocate to much memory here
		ByteBuffer bb = ByteBuffer.allocateDirect(128 * 1024); // buffer to read the file into
		byte[] b = new byte[64 * 1024]; // buffer to update the digest buffer

		// compute the digest
		MessageDigest md5 = md5Digest();
		md5.reset();

		// read and update the digest
		int bytesRead = 0;
		try {
			while ((bytesRead = ch.read(bb)) != -1) {
				// A read that returns zero bytes loops again without touching the buffer.
				if (bytesRead == 0)
					continue;

				// After a read the position sits at bytesRead, so moving it back to 0 and limiting
				// to bytesRead exposes just the new bytes. For a 204800-byte file, if each read
				// fills the buffer, the first read feeds 65536 + 65536 bytes and the second feeds
				// 65536 + 8192.
				bb.position(0);
				bb.limit(bytesRead);

				while (bb.hasRemaining()) {
					int bytesToGetFromBuffer = Math.min(bb.remaining(), b.length);
					bb.get(b, 0, bytesToGetFromBuffer);
					md5.update(b, 0, bytesToGetFromBuffer);
				}
				// Resets position and limit so the next read can fill the whole 128 KiB again.
				bb.clear();
			}
		} catch (IOException e) {
			logger.severe("Unable to read file " + file.getName() + ". Aborting hash computation.");
			return null;
		} finally {
			try {
				fileInputStream.close();
			} catch (Exception e) {
				LogFormatter.logSevere(logger, e, null);
			}
		}

		String hash = base64Encode(md5.digest());
		md5.reset();
		return hash;
	}

	/**
	 * Reads to EOF in 8 KiB chunks and does not close the stream. An IOException is logged and
	 * gives null, which the HTTP callers turn into an IOException.
	 */
	private static byte[] readStreamBytes(InputStream reader) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[8192];

		try {
			while ((nRead = reader.read(data)) != -1) {
				buffer.write(data, 0, nRead);
			}
		} catch (IOException e) {
			logger.severe("Error reading input stream (" + reader + "): " + e.getMessage());
			return null;
		}

		return buffer.toByteArray();
	}

	public static String readText(InputStream reader) {
		return readTextPolling(reader, false);
	}

	/**
	 * Decodes the stream as UTF-8 until EOF. With startPolling, whenever the reader is not ready
	 * it waits 50 ms once and stops if it is still not ready, so it returns what has arrived
	 * rather than blocking until EOF. An interrupt restores the flag and returns the text so far,
	 * while a null stream or an IOException gives null.
	 */
	public static String readTextPolling(InputStream reader, boolean startPolling) {
		if (reader == null)
			return null;

		char[] arr = new char[8192]; // 8K at a time
		StringWriter buffer = new StringWriter();
		try {
			InputStreamReader isr = new InputStreamReader(reader, "UTF-8");
			for (;;) {
				if (startPolling && !isr.ready()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
					if (!isr.ready())
						break;
				}
				int numChars = isr.read(arr);

				if (numChars == -1)
					break;

				buffer.write(arr, 0, numChars);
			}
		} catch (IOException e) {
			logger.severe("Error reading input stream! " + e.getMessage());
			return null;
		}

		String ret = buffer.toString();
		return ret;
	}

	/**
	 * Null or "" gives an empty array. If encoding or writing fails it falls back to the
	 * platform-default getBytes().
	 */
	public static byte[] toUtf8Bytes(String str) {
		if (str == null || str.equals(""))
			return new byte[0];
		byte[] bytes;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");
			osw.write(str);
			osw.flush();
			bytes = out.toByteArray();
		} catch (UnsupportedEncodingException e) {
			logger.severe("Unsupported encoding: UTF-8. Using system default instead (string.getBytes())");
			bytes = str.getBytes();
		} catch (IOException e) {
			logger.severe("Error transcoding string. Returning getBytes()");
			bytes = str.getBytes();
		}
		return bytes;
	}

	/**
	 * Reads one byte at a time, up to 64 KiB, until a blank line (\r\r, \n\n or \r\n\r\n) or EOF,
	 * and returns everything read including the terminator. Reaching the limit logs the first 200
	 * characters and returns null. For "GET / HTTP/1.0\r\n\r\n", the first \r\n triggers a
	 * two-byte lookahead that finds \r\n and returns.
	 */
	public static String readHttpHeader(InputStream stream) throws IOException {

		int maxHeaderSize = 64 * 1024;

		ByteArrayOutputStream ms = new ByteArrayOutputStream();
		byte previousByte = 0;
		for (int i = 0; i < maxHeaderSize; i++) {
			int nextByte = stream.read();
			// read a byte
			if (nextByte < 0)
				return ms.toString();

			// write the byte to the stream
			ms.write(nextByte);

			// two \r or two \n in a row -> end of header
			if ((nextByte == '\r' && previousByte == '\r') || (nextByte == '\n' && previousByte == '\n')) {
				return ms.toString();
			}

			// after \r\n check whether the next two bytes complete a \r\n\r\n sequence
			if (nextByte == '\n' && previousByte == '\r') {
				// The two lookahead bytes are counted in i. previousByte becomes the second of
				// them, so a lookahead ending in \r followed by another \r still ends the header
				// through the double-\r rule.
				int nextB = stream.read();
				int nextC = stream.read();
				i += 2; // next 2 chars
				if (nextB >= 0)
					ms.write(nextB);
				if (nextC >= 0)
					ms.write(nextC);
				if (nextB == '\r' && nextC == '\n') // EOF
					return ms.toString();

				if (nextB == -1 || nextC == -1)
					return ms.toString();
				previousByte = (byte) nextC;
				continue;
			}

			previousByte = (byte) nextByte;
		}

		logger.warning("Unable to read header! received: \r\n" + new String(ms.toByteArray()).substring(0, Math.min(200, ms.size())));
		return null;
	}

	/**
	 * Splits on ';', and null or blank input gives an empty array. split drops trailing empty
	 * parts, so "3;7;" gives [3, 7], while ";3" or " 3" throws NumberFormatException.
	 */
	public static Long[] parseLongArray(String s) {
		Long[] ret;
		if (s == null || s.trim().length() == 0)
			ret = new Long[0];
		else {
			String[] strings = s.split(";");
			ret = new Long[strings.length];
			for (int i = 0; i < strings.length; i++)
				ret[i] = Long.parseLong(strings[i]);
		}
		return ret;
	}

	/**
	 * Null is ignored. Otherwise each call starts a new StreamCloserThread, so a close that blocks
	 * does not hold up the caller.
	 */
	public static void closeAsync(final Closeable stream, final String logContext) {
		if (stream != null) {
			new StreamCloserThread("OldStreamOrSocketCloser", stream, logContext).start();
		}
	}

	/**
	 * Copies the first min(length, maxLength) bytes, so 10 bytes with maxLength 4 gives 4. A
	 * negative maxLength throws NegativeArraySizeException.
	 */
	public static byte[] copyPrefix(byte[] original, int maxLength) {
		if (original == null)
			return null;
		byte[] copy = new byte[Math.min(original.length, maxLength)];
		System.arraycopy(original, 0, copy, 0, copy.length);
		return copy;
	}

	/**
	 * from is inclusive and to is exclusive, so copyRange(a, 2, 5) on 10 bytes gives a[2..4]. from
	 * equal to the length is rejected even for an empty range, and to < from throws
	 * NegativeArraySizeException.
	 */
	public static byte[] copyRange(byte[] original, int from, int to) {
		if (original == null)
			return null;
		if (from < 0 || to < 0 || from >= original.length || to > original.length)
			throw new IndexOutOfBoundsException();

		byte[] copy = new byte[to - from];
		System.arraycopy(original, from, copy, 0, copy.length);
		return copy;
	}

	/**
	 * Picks a per-OS root and creates it if missing, ignoring the mkdirs result. On Windows it
	 * uses a vendor folder under APPDATA, or falls back to the user home and tries to hide the
	 * vendor folder with attrib. macOS uses a dot folder in the home directory, and other systems
	 * use a fixed path under /usr/share.
	 */
	public static String getDataDirectory() {
		String root = "/usr/share/acmeradio/data";
		if (OperatingSystem.isWindows()) {
			String appData = System.getenv("APPDATA");
			if (appData != null) {
				root = appData + "\\Acme Radio Co\\Acme Radio";
			} else {
				root = System.getProperty("user.home") + "\\Acme Radio Co\\Acme Radio";
				try {
					// Windows only - hide the company folder in the user's home
					Runtime.getRuntime().exec(new String[] { "attrib", "+h", System.getProperty("user.home") + "\\Acme Radio Co" });
				} catch (Throwable th) {
					logger.warning("Unable to hide .AcmeRadio folder!");
				}
			}
		} else if (OperatingSystem.isMacOs()) {
			root = System.getProperty("user.home") + File.separator + ".AcmeRadio";
		}
		File f = new File(root);
		if (!f.exists())
			f.mkdirs();
		return root;
	}

	/**
	 * True only when the com.drarara.dev system property parses as true, ignoring case.
	 */
	public static boolean isDevMode() {
		String devMode = System.getProperty("com.drarara.dev");
		return devMode != null && Boolean.parseBoolean(devMode);
	}

	/**
	 * Starts with "1" and appends length SecureRandom longs in base 36. Each chunk is up to 13
	 * digits plus '-' when negative, so the output length varies, and length 0 gives "1".
	 */
	public static String randomId(int length) {
		StringBuilder sb = new StringBuilder("1");
		Random random = new SecureRandom();
		for (int i = 0; i < length; i++) {
			long l = random.nextLong();
			sb.append(Long.toString(l, 36));
		}
		return sb.toString();
	}

	/**
	 * First takes auth_token and user from the query of location and returns early if a user was
	 * found and access was not denied. Otherwise it parses the body as JSON; a parse failure is
	 * logged and the query-based result, possibly with null fields, is returned. A null or empty
	 * body makes Gson return null, so the result can be null.
	 */
	public static SignInResponseMsg parseSignInResponse(String location, String bodyContent) {

		SignInResponseMsg ret = new SignInResponseMsg();
		try {
			Map<String, String> parameters = ApiUtils.parseQueryParams(location);
			ret.token = parameters.get("auth_token");
			ret.userId = parameters.get("user");
		} catch (Exception e) {
			ret.error = e.getMessage();
			ret.setAccessDenied(true);
		}

		if (ret.userId != null && !ret.isAccessDenied())
			return ret;

		// fall back to the JSON response body
		try {
			ret = ApiUtils.createGson().fromJson(bodyContent, SignInResponseMsg.class);
		} catch (Exception e) {
			logger.warning("Unable to decode response body to extract token (" + (bodyContent == null ? 0 : bodyContent.length()) + " chars)");
		}

		return ret;
	}

	/**
	 * Starts a ProcessErrorCapture thread and a ProcessOutputCapture thread, both named after the
	 * process and sharing the logger and callback, and returns without waiting for them.
	 */
	public static void captureProcessOutput(Process process, String processName, Logger logger, ResultCallback<String> errorLogCallback) {

		ProcessErrorCapture thrErr = new ProcessErrorCapture("ProcessErrorStreamCapture " + processName, process, processName, logger, errorLogCallback);
		thrErr.start();
		ProcessOutputCapture thrOut = new ProcessOutputCapture("ProcessOutStreamCapture " + processName, process, processName, logger, errorLogCallback);
		thrOut.start();

	}

	/**
	 * Shallow copy into a new ArrayList; null gives null.
	 */
	public static <T> List<T> copyList(List<T> list) {
		if (list == null)
			return null;

		List<T> ret = new ArrayList<T>();
		ret.addAll(list);
		return ret;
	}

	/**
	 * Decodes each name=value of the URL's query into the map. A part without '=' maps to null,
	 * "a=b=c" gives a → "b=c", and a later duplicate overwrites an earlier one. A query of
	 * user=a%40b&x gives {user: "a@b", x: null}. Queries shorter than 2 characters are skipped,
	 * and a malformed URL or bad escape is logged and leaves whatever was parsed so far.
	 */
	public static Map<String, String> parseQueryParams(String url) {
		Map<String, String> parameters = new HashMap<String, String>();
		try {
			URL urlObject = new URL(url);
			String query = urlObject.getQuery();
			if (query != null && query.length() >= 2) {
				String[] params = query.replaceFirst("\\?", "").split("&");
				for (String p : params) {
					if (p != null && p.length() != 0) {
						String[] pNameValue = p.split("=", 2);
						if (pNameValue == null || pNameValue.length == 0)
							continue;

						String key = URLDecoder.decode(pNameValue[0], "UTF-8");
						String value = null;
						if (pNameValue.length > 1)
							value = URLDecoder.decode(pNameValue[1], "UTF-8");
						parameters.put(key, value);
					}
				}
			}
		} catch (Exception e) {
			logger.warning("error extracting parameters from url " + url);
		}

		return parameters;
	}

	public static void logSongEnd(NextSongMarker lastNextSongMarker, long contentBytesWritten, String logContext) {
		if (lastNextSongMarker != null) {
			StringBuilder message = new StringBuilder(logContext).append(" end of song ").append(lastNextSongMarker.songId).append("/")
					.append(lastNextSongMarker.songPlayId).append(". ");
			if (lastNextSongMarker.contentMD5Hash != null)
				message.append(" ContentMD5 = ").append(lastNextSongMarker.contentMD5Hash).append(". ");
			// With totalBytes 1000 and 940 bytes written, the warning reads "60 bytes missing of
			// 1000!". Writing more bytes than expected gives a negative count.
			if (contentBytesWritten == lastNextSongMarker.totalBytes)
				logger.info(message.append("All ").append(lastNextSongMarker.totalBytes).append(" bytes received.").toString());
			else
				logger.warning(message.append(lastNextSongMarker.totalBytes - contentBytesWritten).append(" bytes missing of ")
						.append(lastNextSongMarker.totalBytes).append("!").toString());
		} else
			logger.warning(logContext + " - end of song null.");
	}

}
