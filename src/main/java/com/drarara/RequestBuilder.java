/*
 * Builds request URL strings for device, player-control, authentication and message-server
 * endpoints. Most methods start an OnAirUrlBuilder on a resource name, append one action segment
 * and its parameters, add the same fixed v parameter, and return the builder's string form. Only
 * authenticateGoogleRequest starts from a full base URL instead of a resource name.
 */
package com.drarara;

import com.drarara.util.OnAirUrlBuilder;

public final class RequestBuilder {

	public static String deviceLogoutRequest(final Long deviceId, final String user, final Boolean logout, final boolean remote) {
		OnAirUrlBuilder builder = new OnAirUrlBuilder("devices").appendSegment("device_offline")
				.addParam("device_id", deviceId).addParam("device_logout", logout)
				.addParam("device_logout_remote", null).addParam("user", user).addParam("v", Integer.valueOf(20140921));
		// Remote logouts carry one extra xwfrt parameter; local logouts omit it entirely.
		if (remote) {
			builder.addParam("xwfrt", "REMOTE_LOGOUT_SECRET");
		}
		return builder.toString();
	}

	public static String setGcmInfoRequest(final Long deviceId, final String gcmRegId) {
		return new OnAirUrlBuilder("devices").appendSegment("set_gcm_info").addParam("device_id", deviceId)
				.addParam("gcm_reg_id", gcmRegId).addParam("v", Integer.valueOf(20140921)).toString();
	}

	public static String setAdmInfoRequest(final Long deviceId, final String admRegId, final boolean isTv) {
		// adm_type is derived from isTv: true yields adm_tv and false yields adm_phone. The
		// registration id goes under reg_id here, not gcm_reg_id as in the GCM request.
		return new OnAirUrlBuilder("devices").appendSegment("set_adm_info").addParam("device_id", deviceId)
				.addParam("reg_id", admRegId).addParam("adm_type", isTv ? "adm_tv" : "adm_phone")
				.addParam("v", Integer.valueOf(20140921))
				.toString();
	}

	public static String skipNextRequest(final boolean afterEndOfSong, final Long seamlessNext) {
		return new OnAirUrlBuilder("player_ctrl").appendSegment("skip_next")
				.addParam("after_end_of_song", Boolean.valueOf(afterEndOfSong))
				.addParam("seamless_next", seamlessNext).addParam("v", Integer.valueOf(20140921))
				.toString();
	}

	public static String authenticateGoogleRequest() {
		// The base URL comes from the system property com.drarara.streamhub and falls back to the
		// built-in host when the property is unset; user/authenticate_google is appended to it.
		return OnAirUrlBuilder.fromUrl(System.getProperty("com.drarara.streamhub", "https://www.streamhub.example")).appendPath("user").appendSegment("authenticate_google")
				.addParam("local", Boolean.TRUE).addParam("v", Integer.valueOf(20140921)).toString();
	}

	public static String getMsgServersRequest() {
		return new OnAirUrlBuilder("message_servers").appendSegment("get_msg_servers")
				.addParam("v", Integer.valueOf(20140921))
				.toString();
	}
	
}
