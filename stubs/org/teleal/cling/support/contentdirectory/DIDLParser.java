/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.contentdirectory.DIDLParser: writes a
 * DIDLContent as a DIDL-Lite XML document (the project only generates, it never parses).
 */
package org.teleal.cling.support.contentdirectory;

import java.util.Map;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;

public class DIDLParser {

	public String generate(DIDLContent content) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
				.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
				.append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		for (Item item : content.getItems()) {
			// The restricted attribute is always written as 1 here, while cling writes each item's
			// own restricted flag.
			sb.append("<item id=\"").append(escape(item.getId())).append("\" parentID=\"")
					.append(escape(item.getParentID())).append("\" restricted=\"1\">");
			element(sb, "dc:title", item.getTitle());
			element(sb, "dc:creator", item.getCreator());
			if (item instanceof MusicTrack) {
				element(sb, "upnp:album", ((MusicTrack) item).getAlbum());
				element(sb, "upnp:artist", ((MusicTrack) item).getArtist());
			}
			element(sb, "upnp:class", item.getUpnpClass());
			for (Res res : item.getResources()) {
				if (res == null) {
					continue;
				}
				sb.append("<res");
				if (res.getProtocolInfo() != null) {
					sb.append(" protocolInfo=\"").append(escape(res.getProtocolInfo().toString())).append("\"");
				}
				if (res.getImportUri() != null) {
					sb.append(" importUri=\"").append(escape(res.getImportUri().toString())).append("\"");
				}
				for (Map.Entry<String, Object> a : res.getAttributes().entrySet()) {
					sb.append(" ").append(a.getKey()).append("=\"").append(escape(a.getValue().toString())).append("\"");
				}
				sb.append(">").append(escape(res.getValue())).append("</res>");
			}
			sb.append("</item>");
		}
		return sb.append("</DIDL-Lite>").toString();
	}

	private static void element(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append("<").append(name).append(">").append(escape(value)).append("</").append(name).append(">");
		}
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
