/*
 * Stand-in for cling 1.0.5's org.teleal.cling.model.types.ServiceType: namespace, type and version
 * of a service, e.g. urn:schemas-upnp-org:service:AVTransport:1.
 */
package org.teleal.cling.model.types;

public class ServiceType {
	private final String namespace;
	private final String type;
	private final int version;

	public ServiceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":service:" + type + ":" + version;
	}
}
