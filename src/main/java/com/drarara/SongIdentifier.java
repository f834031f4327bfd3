package com.drarara;

import com.drarara.util.ApiUtils;
import com.drarara.util.StringDeduplicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Identifies a song by its local id and its location. Further locations of the same song are kept in {@link #otherLocations}.
 */
public class SongIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private String localSongId;

    private String location;

    /**
     * Further locations of the same song, never containing {@link #location}; null while there are none.
     */
    private List<String> otherLocations;

    /**
     * Starts with no further locations, so otherLocations is null.
     */
    public SongIdentifier(final String songId, final String _location) {
        this.localSongId = songId;
        this.location = _location;
    }

    public String getLocalSongId() {
        return this.localSongId;
    }

    public String getLocation() {
        return this.location;
    }

    public boolean hasMultipleLocations() {
        // Relies on otherLocations being null whenever it holds no entry.
        return this.otherLocations != null;
    }

    /**
     * Returns the further locations of this song without its own location, or null if there are none.
     */
    public Collection<String> getOtherLocations() {
        return this.otherLocations;
    }

    /**
     * Adds a further location unless it is null, equal to the main location or already known.
     */
    public void addLocation(final String otherLocation) {
        if (otherLocation != null && !otherLocation.equals(this.location)) {
            if (this.otherLocations == null) {
                this.otherLocations = new ArrayList<>();
            } else if (this.otherLocations.contains(otherLocation)){
                return;
            }
            this.otherLocations.add(otherLocation);
        }
    }

	/**
	 * XOR of the location and id hashes, where a null part adds nothing; further locations are
	 * left out, as in equals.
	 */
	@Override
	public int hashCode() {
		int h = 0;
		if (this.getLocation() != null) {
			h ^= this.getLocation().hashCode();
		}
		if (this.getLocalSongId() != null) {
			h ^= this.getLocalSongId().hashCode();
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof SongIdentifier) {
			final SongIdentifier song = (SongIdentifier) obj;
	        boolean eqLocation = this.getLocation() == null && song.getLocation() == null ? true : this.getLocation() != null ? this.getLocation().equals(song.getLocation()) : false;
	        boolean eqLocalSongId = this.getLocalSongId() == null && song.getLocalSongId() == null ? true : this.getLocalSongId() != null ? this.getLocalSongId().equals(song.getLocalSongId()) : false;
			if (eqLocation && eqLocalSongId) {
				equals = true;
			}
		}
		return equals;
	}

	public void setLocalSongId(final String songId) {
		this.localSongId = songId;
	}

	public void setLocation(final String location) {
		this.location = location;
	}

	/**
	 * Deduplicates the id and location strings.
	 */
	public void dedupStrings() {
		this.localSongId = StringDeduplicator.intern(this.localSongId);
		this.location = StringDeduplicator.intern(this.location);
	}

	@Override
	public String toString() {
		return this.otherLocations == null || this.otherLocations.isEmpty() ? "Song " + this.location : "Song (multiLocation): " + this.location + "," + ApiUtils.joinStrings(this.otherLocations, ",");
	}

	/**
	 * Removes a location. If it is the main location, the first further location takes its place.
	 *
	 * @param locationOfRemovedSong
	 *            The location to remove.
	 */
	public void removeLocation(String locationOfRemovedSong) {
		// Call only while hasMultipleLocations() is true, since otherLocations is dereferenced on
		// every path.
		if (this.location != null && this.location.equals(locationOfRemovedSong)) {
			// Promotes the first further location to be the main one.
			this.location = this.otherLocations.remove(0);
		} else {
			this.otherLocations.remove(locationOfRemovedSong);
		}
		// Restores the rule that an empty list is kept as null.
		if (this.otherLocations.isEmpty()) {
			this.otherLocations = null;
		}
	}
}
