/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.model.item.Item: a DIDL-Lite item with its
 * id, parent, title, creator, UPnP class and resources.
 */
package org.teleal.cling.support.model.item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.teleal.cling.support.model.Res;

public class Item {
	private final String id;
	private final String parentID;
	private final String title;
	private final String creator;
	private final String upnpClass;
	private final List<Res> resources = new ArrayList<Res>();

	public Item(String id, String parentID, String title, String creator, String upnpClass, Res... resources) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
		this.creator = creator;
		this.upnpClass = upnpClass;
		if (resources != null) {
			this.resources.addAll(Arrays.asList(resources));
		}
	}

	public String getId() {
		return id;
	}

	public String getParentID() {
		return parentID;
	}

	public String getTitle() {
		return title;
	}

	public String getCreator() {
		return creator;
	}

	public String getUpnpClass() {
		return upnpClass;
	}

	/** May hold nulls where a caller passed a null resource. */
	public List<Res> getResources() {
		return resources;
	}
}
