/*
 * Performs device login and account requests against the server over HTTP. setDeviceInfo must run
 * first to build the DeviceRegistration that login turns into a query URL. Login then blocks on
 * the request and reports each outcome through the ConnectionListener. On success it keeps the
 * response, updates local device data and records the registration by device id. Sign-in, sign-up
 * and password reset only enqueue asynchronous requests.
 */
package com.drarara.session;

import com.google.gson.Gson;
import com.drarara.ConnectionListener;
import com.drarara.DeviceType;
import com.drarara.OsType;
import com.drarara.RequestBuilder;
import com.drarara.ResultCallback;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.LoginResponseMsg;
import com.drarara.spi.PersistenceProvider;
import com.drarara.util.ApiUtils;
import com.drarara.util.HttpRequestQueue;
import com.drarara.util.LocalDataStorage;
import com.drarara.util.NetworkHelper;
import com.drarara.util.OnAirUrlBuilder;
import com.drarara.util.OperatingSystem;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Logs the device in via HTTP.
 * For internal use.
 *
 */
public class ServerLoginSession extends LoginSessionBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private final static Logger log = Logger.getLogger(ServerLoginSession.class.getName());
	/**
	 * Static, so it is shared by all instances; it maps each server-assigned device id to the
	 * registration that logged in with it, and entries are only added here.
	 */
	private static HashMap<Long, DeviceRegistration> sessionsByDeviceId = new HashMap<Long, DeviceRegistration>();
	public DeviceRegistration deviceParams = null;
	/**
	 * Null until a login succeeds and again after a denial or logout; the user getters then return
	 * null.
	 */
	private LoginResponseMsg loginResponse = null;
	protected String[] flags;
	private PersistenceProvider persistence;

	public ServerLoginSession(PersistenceProvider persistence, String... flags) {
		this.flags = flags;
		this.persistence = persistence;
	}
	
	@Override
	public final String getUserId() {
		// Also null when the response says access was denied.
		return (loginResponse == null || loginResponse.isAccessDenied()) ?
				null : loginResponse.userId;
	}
	
	@Override
	public final String getUserImageUrl() {
		return loginResponse == null || loginResponse.isAccessDenied() ? null : loginResponse.userImageUrl;
	}

	@Override
	public void setDeviceInfo(Collection<DeviceType> collection, String deviceName, String localId, int ddPort) {
		// The device id comes from local storage, where a successful login writes the id the
		// server assigned.
		deviceParams = new DeviceRegistration(localId, deviceName, LocalDataStorage.get().getDeviceData().globalDeviceId,
				collection, ddPort, this.flags);
	}
	
	@Override
	public final boolean login(boolean noCaches, ConnectionListener callback) {
		boolean success = true;
		
		if (persistence != null) {
			// An empty persistence store forces a login without caches, so all data is synced
			// again from the server.
			if (persistence.isEmpty()) {
				log.severe("Persistence corrupted! Syncing all data from server!");
				noCaches = true;
			}
		}
		
		log.info("Logging in device. (noCaches = "+ noCaches +")");
		
		// Signals that an attempt has started before any checks run.
		if (callback != null) callback.onClosed();

		LocalDataStorage dts = LocalDataStorage.get();
		// A first start or missing stored credentials ends the attempt with onDisconnected and
		// false, without any network request.
		if (dts.getDeviceData().isFirstStart()) {
			if (callback != null) callback.onDisconnected();
			success = false;
		} else if (!dts.getDeviceData().hasCredentialsStored()) {
			if (callback != null) callback.onDisconnected();
			success = false;
		} else {
			// Throws NullPointerException if setDeviceInfo was not called first.
			deviceParams.noCaches = noCaches;

			String url = buildDeviceRequestUrl(deviceParams, "login");
			log.info("Logging in device using params "+ new Gson().toJson(deviceParams));

			// we are performing the request synchronously.

			String r;
			// SSLPeerUnverifiedException is a subclass of IOException, so it must be caught first
			// to get its own onError message; any other IO failure reports onReconnecting instead.
			try {
				log.info("Logging in using URL "+ url);
				r = ApiUtils.httpGet(url);
			} catch (SSLPeerUnverifiedException e) {
				log.severe("SSL Error. System time correct?");
				if (callback != null) callback.onError("Could not log in due to SSL Certificate Error. Is your system time correct?");
				return false;
			} catch (IOException e) {
				log.severe("Cannot connect to server. "+ e.getMessage());
				if (callback != null) callback.onReconnecting();
				return false;
			}

			// The server marks rejected credentials with this literal body instead of JSON.
			if (r.equals("AUTHENTICATION DENIED!")) {
				loginResponse = null;
				if (callback != null) callback.onDisconnected();
				success = false;
			} else {
				try {
					loginResponse = LoginResponseMsg.fromJson(r);
					
					// A response that parses but has device id 0 or no user id counts as a server
					// error.
					if (loginResponse.deviceId == 0 || loginResponse.userId ==  null) {
						log.severe("Bad server response! device ID or user ID missing! ");
						if (callback != null) callback.onError("Bad Server error");
						success = false;
					} else {
						// The assigned id is persisted before the callback runs, so a later
						// setDeviceInfo picks it up.
						dts.setUser(loginResponse.deviceId, loginResponse.isTempUser());
						dts.getDeviceData().globalDeviceId = loginResponse.deviceId;
						dts.persistDeviceData();
						
						sessionsByDeviceId.put(loginResponse.deviceId, deviceParams);
	
						log.info("Successful login (ID="+ loginResponse.deviceId +")");
	
						if (callback != null) callback.onLoginResponse(loginResponse);
					}
				} catch (Exception e) {
					// Any exception while parsing or storing the response ends as a server error
					// and a false result.
					LogFormatter.logSevere(log, e, "Wrong login response message format. Server error!");
					if (callback != null) callback.onError("Bad Server Error");
					success = false;
				}
			}
		}
		
		return success;
	}
	
	/**
	 * Encodes the registration fields, the detected OS, the local IP and the flags as query
	 * parameters of a devices request; a non-null action becomes an extra path segment.
	 */
	private static String buildDeviceRequestUrl(DeviceRegistration deviceParams, String action) {
		OnAirUrlBuilder builder = new OnAirUrlBuilder("devices");

		if (action != null)
			builder.appendSegment(action);

		builder.addParam("device_id", deviceParams.deviceId);
		builder.addParam("local_id", deviceParams.localId);
		builder.addParam("device_name", deviceParams.deviceName);
		builder.addParam("no_caches", deviceParams.noCaches);
		builder.addParam("types", ApiUtils.joinStrings(deviceParams.types, ","));
		{
			final OsType type;
			// A forced OS setting wins over detection and reports ANDROID; otherwise the first
			// matching platform is used, with UNKNOWN as the fallback.
			if (OperatingSystem.isForced()) type = OsType.ANDROID;
			else if (OperatingSystem.isWindows()) type = OsType.WIN;
			else if (OperatingSystem.isMacOs()) type = OsType.MAC;
			else if (OperatingSystem.isLinux()) type = OsType.LINUX;
			else type = OsType.UNKNOWN;
			builder.addParam("installation_type", type.toString());
		}
		builder.addParam("dd_port", deviceParams.ddPort);

		// The syncable parameter is sent only on macOS or a forced OS; otherwise it is left out
		// rather than sent as false.
		boolean syncable = OperatingSystem.isMacOs() || OperatingSystem.isForced();
		if (syncable)
			builder.addParam("syncable", true);

		try {
			// If the lookup fails, only a warning is logged and the ip parameter is left out.
			final String ip = NetworkHelper.findLocalAddress(true);
			builder.addParam("ip", ip);
		} catch (SocketException e) {
			log.warning("unable to determine local IP address");
		}
		// Null free ports and null flags are skipped; non-null ones are joined with commas.
		if (deviceParams.freePorts != null) 
			builder.addParam("free_ports", ApiUtils.joinStrings(deviceParams.freePorts, ","));
		
		if (deviceParams.flags != null)
			builder.addParam("flags", ApiUtils.joinStrings(Arrays.asList(deviceParams.flags), ","));

		builder.addParam("v", 20140921);

		return builder.toString();
	}

	@Override
	public final void signIn(final String user, final String password, final ResultCallback<Boolean> finished) {
		// Enqueued rather than sent, so this returns at once; the password travels as the PUT
		// body, not in the URL, and SignInCallback reports to finished.
		HttpRequestQueue.getInstance(true).enqueuePutWithBody(
				OnAirUrlBuilder.fromPath("user")
				.appendSegment("sign_in")
				.addParam("provider", "onair")
				.addParam("user", user)
				.addParam("no_redirect", true)
				.addParam("v", 20140921)
				.toString(),
				password, new SignInCallback(this, finished));
	}

	@Override
	public final void signUp(final String user, final String password, final String first, final String last, final ResultCallback<Boolean> finished) {
		// Same endpoint as signIn with account creation enabled; names longer than 100 characters
		// are cut to their first 100, and null names pass through unchanged.
		HttpRequestQueue.getInstance(true).enqueuePutWithBody(
				OnAirUrlBuilder.fromPath("user")
				.appendSegment("sign_in")
				.addParam("provider", "onair")
				.addParam("user", user)
				.addParam("first_name", (first == null || first.length() <= 100) ?
						first : first.substring(0, 100))
				.addParam("last_name", (last == null || last.length() <= 100) ?
						last : last.substring(0, 100))
				.addParam("create_if_not_existent", true)
				.addParam("no_redirect", true)
				.addParam("local", true)
				.addParam("v", 20140921)
				.toString(),
				password, new SignInCallback(this, finished));		
	}

	@Override
	public final void signInWithFacebook(final String authToken, final ResultCallback<Boolean> finished) {
		// The auth token is sent as the body, and no user parameter is sent for this provider.
		HttpRequestQueue.getInstance(true).enqueuePutWithBody(
				OnAirUrlBuilder.fromPath("user")
				.appendSegment("sign_in")
				.addParam("provider", "facebook")
				.addParam("create_if_not_existent", true)
				.addParam("no_redirect", true)
				.addParam("v", 20140921)
				.toString(),
				authToken, new SignInCallback(this, finished));		
	}

	@Override
	public final void signInWithTempToken(final String user, final String authToken, final ResultCallback<Boolean> finished) {
		// Unlike signUp, this sends local as false.
		HttpRequestQueue.getInstance(true).enqueuePutWithBody(
				OnAirUrlBuilder.fromPath("user")
				.appendSegment("sign_in")
				.addParam("provider", "temptoken")
				.addParam("create_if_not_existent", true)
				.addParam("user", user)
				.addParam("no_redirect", true)
				.addParam("local", false)
				.addParam("v", 20140921)
				.toString(),
				authToken, new SignInCallback(this, finished));		
	}
	
	/**
	 * The device id and email are read before local storage is cleared, because the logout request
	 * still needs them.
	 */
	public void logout() {
		Long globalId = LocalDataStorage.get().getDeviceData().globalDeviceId;
		String email = LocalDataStorage.get().getDeviceData().userEmail;
		LocalDataStorage.get().logout();
		loginResponse = null;
		HttpRequestQueue.getInstance(true).enqueuePost(
			RequestBuilder.deviceLogoutRequest(globalId, email, true, true));
	}
	
	@Override
	public final void requestPasswordReset(final String user) {
		// Sends an empty body and no callback, so the caller never learns the outcome.
		HttpRequestQueue.getInstance(true)
			.enqueuePostWithBody(
					new OnAirUrlBuilder("user")
					.appendSegment("forgot_password")
					.addParam("user", user)
					.addParam("v", 20140921)
			.toString(), "", null);
	}
}
