/*
 * Serializable response holding two exposed strings, a message-server URL and a QR authentication
 * URL.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QrLoginResponseMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String msgServerUrl;

	@Expose
	public String qrAuthUrl;

}
