// Stand-in for the Connect SDK: the error a device command or discovery reports.
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceCommandError(String message) {
		super(message);
	}
}
