/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.model.Res: a DIDL-Lite resource, its
 * attributes and its value (the URL).
 */
package org.teleal.cling.support.model;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike cling's Res, which has a getter per attribute, this stub keeps them in one map;
 * getAttributes returns the non-null ones in constructor order.
 */
public class Res {
	private final URI importUri;
	private final ProtocolInfo protocolInfo;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private final String value;

	public Res(URI importUri, ProtocolInfo protocolInfo, Long size, String duration, Long bitrate,
			Long sampleFrequency, Long bitsPerSample, Long nrAudioChannels, Long colorDepth,
			String protection, String resolution, String value) {
		this.importUri = importUri;
		this.protocolInfo = protocolInfo;
		attributes.put("size", size);
		attributes.put("duration", duration);
		attributes.put("bitrate", bitrate);
		attributes.put("sampleFrequency", sampleFrequency);
		attributes.put("bitsPerSample", bitsPerSample);
		attributes.put("nrAudioChannels", nrAudioChannels);
		attributes.put("colorDepth", colorDepth);
		attributes.put("protection", protection);
		attributes.put("resolution", resolution);
		this.value = value;
	}

	public URI getImportUri() {
		return importUri;
	}

	public ProtocolInfo getProtocolInfo() {
		return protocolInfo;
	}

	/** The attributes that are set, by their DIDL-Lite names. */
	public Map<String, Object> getAttributes() {
		Map<String, Object> set = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			if (e.getValue() != null) {
				set.put(e.getKey(), e.getValue());
			}
		}
		return set;
	}

	public String getValue() {
		return value;
	}
}
