// Stand-in for the Connect SDK: a set of capabilities that a discovered device must all have.
package com.connectsdk.discovery;

import com.connectsdk.device.ConnectableDevice;

import java.util.Arrays;
import java.util.List;

public class CapabilityFilter {

	private final List<String> capabilities;

	public CapabilityFilter(String... capabilities) {
		this.capabilities = Arrays.asList(capabilities.clone());
	}

	boolean matches(ConnectableDevice device) {
		return device.getCapabilities().containsAll(capabilities);
	}
}
