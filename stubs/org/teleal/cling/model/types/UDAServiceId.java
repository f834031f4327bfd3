/*
 * Stand-in for cling 1.0.5's org.teleal.cling.model.types.UDAServiceId: a service id in the
 * "upnp-org" namespace, e.g. "AVTransport".
 */
package org.teleal.cling.model.types;

public class UDAServiceId {
	private final String id;

	public UDAServiceId(String id) {
		this.id = id;
	}

	public String getNamespace() {
		return "upnp-org";
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDAServiceId && id.equals(((UDAServiceId) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "urn:" + getNamespace() + ":serviceId:" + id;
	}
}
