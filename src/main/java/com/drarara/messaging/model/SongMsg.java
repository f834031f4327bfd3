/*
 * Models one song, both as data sent through Gson and as an in-memory record with lowercase copies
 * for search and lazily cached derived strings. Identity rests on the id alone, while a static
 * counter gives each song built by the no-argument constructor a temporary internal id.
 * getMetadataHash and getAlbumComparatorString compute their value on the first call and keep it
 * until retainIdOnly clears the caches. The nested SongJsonAdapter writes songs field by field
 * under fixed JSON names and reads them back one field at a time, so a malformed value is logged
 * and skipped instead of failing the whole song.
 */
package com.drarara.messaging.model;

import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.drarara.util.ApiUtils;
import com.drarara.util.StringDeduplicator;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.logging.Logger;

public class SongMsg extends SongOrAlbumMsg implements Serializable
{
	private static final long serialVersionUID = 1L;
	static final Logger logger = Logger.getLogger(SongMsg.class.getName());
	/**
	 * Cache for getMetadataHash; null means not yet computed, and retainIdOnly resets it to null.
	 */
	private transient String metadataHash;
	
	public transient long libIdFlagset;


	/**
	 * Set from the static counter by the no-argument constructor; songs made by the String
	 * constructor and copies made by copy leave it null.
	 */
	@Expose
	public Long temporaryInternalId;


	@Expose
	public String title;

	/**
	 * Lowercase copies read by matchesSearch; a null copy is simply not searched.
	 */
	public transient String title_lc;

	public transient String mood_lc;

	public transient String genre_lc;

	@Expose
	public Integer time;

	@Expose
	public Integer trackNo;

	@Expose
	public Integer discNo;

	@Expose
	public String libIds;

	/**
	 * getPlayCount unboxes this, so it must be non-null before that method is called.
	 */
	@Expose
	protected Integer play_Count;

	@Expose
	protected Integer like_Count;


	/**
	 * Java serialization skips this transient field, but SongJsonAdapter writes and reads it
	 * explicitly under the name "deleted".
	 */
	@Expose
	public transient Boolean deleted;

	@Expose
	public String fileHash;

	@Expose
	public String genre;

	@Expose
	public String mood;

	@Expose
	public String other_tags;

	@Expose
	public String localCoverArtHash;



	/**
	 * Built with the String constructor, which never touches the counter. That matters because the
	 * counter's own initializer runs later in textual order and would reset any count taken here.
	 */
	public static final SongMsg noSongInstance = new SongMsg("No song playing");

	static
	{
		// Replaces the id 0 that the String constructor set, giving the placeholder a fixed id of
		// -42 and a length of 0.
		noSongInstance.id = -42l;
		noSongInstance.time = 0;
	}

	public SongMsg()
	{
		// Pre-increment, so the first song gets 1, the second 2, and so on for the life of the
		// class.
		temporaryInternalId = temporaryInternalIdCounter += 1;
	}

	private static long temporaryInternalIdCounter = 0;

	public SongMsg(Long id)
	{
		// Chaining to the no-argument constructor makes songs built from an id take a temporary id
		// too.
		this();
		this.id = id;
	}

	public SongMsg(String title)
	{
		// Artist and album become empty rather than null, so toString on a song made with title X
		// gives " - X  | " without the word null.
		this.id = 0l;
		this.title = title;
		this.artist = "";
		this.album = "";
	}

	/**
	 * Two songs are equal only by id; if either id is null they are unequal, unless both
	 * references point to the same object.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (obj == null || !(obj instanceof SongMsg)) return false;
		SongMsg s = (SongMsg) obj;
		if(s.id == null || this.id == null)
		{
			return false;
		}
		return s.id.equals(this.id);
	}

	@Override
	public int hashCode()
	{
		// Falls back to the identity hash for a null id, matching equals, which never finds a song
		// without an id equal to another object.
		return id == null ? super.hashCode() : id.hashCode();
	}

	@Override
	public String toString()
	{
		// For artist A, title T and album B this gives "A - T  | B"; null parts print as null.
		return artist + " - " + title + "  | " + album;
	}

	@Override
	public boolean isAlbum()
	{
		return false;
	}

	public String getTitle()
	{
		return title;
	}

	public Integer getSongLengthInSeconds()
	{
		return time;
	}

	public int getPlayCount()
	{
		return play_Count;
	}

	public String getLibIds()
	{
		return libIds;
	}

	public boolean isDeleted() {
		// A null flag counts as not deleted.
		return deleted != null && deleted;
	}

	/**
	 * Sets all values to null, only preserving the song's id.
	 */
	public void retainIdOnly()
	{
		this.album = null;
		this.album_lc = null;
		this.artist = null;
		this.artist_lc = null;
		this.deleted = null;
		this.discNo = null;
		this.fileHash = null;
		this.imageId = null;
		this.imageUrl = null;
		this.internalSearchOptimizerString = null;
		this.libIds = null;
		this.like = null;
		this.like_Count = null;
		this.play_Count = null;
		this.temporaryInternalId = null;
		this.time = null;
		this.title = null;
		this.title_lc = null;
		this.trackNo = null;
		this.year = null;
		this.localCoverArtHash = null;
		this.genre = null;
		this.genre_lc = null;
		this.mood = null;
		this.mood_lc = null;
		this.other_tags = null;
		// Clearing both caches makes the cached getters recompute from whatever fields are set
		// later, instead of returning values built from the old metadata.
		this.metadataHash = null;
		this.albumCompString = null;
	}

	public String getMetadataHash()
	{
		// Computed once; later changes to artist, album or title are not reflected until
		// retainIdOnly clears the cache.
		if(metadataHash == null)
		{
			metadataHash = computeMetadataHash(artist, album, title, time);
		}
		return metadataHash;
	}

	/**
	 * Joins the lowercased artist, album and title with | separators, writing null for a missing
	 * part, and hands the bytes to ApiUtils.md5Base64. For example, artist ABBA with no album and
	 * title Waterloo gives the chain abba|null|waterloo.
	 */
	public static String computeMetadataHash(String artist, String album, String title, Integer time)
	{
		StringBuilder asciiChain = new StringBuilder();

		if(artist != null)
		{
			asciiChain.append(artist.toLowerCase());
		}
		else
		{
			asciiChain.append("null");
		}
		asciiChain.append("|");

		if(album != null)
		{
			asciiChain.append(album.toLowerCase());
		}
		else
		{
			asciiChain.append("null");
		}
		asciiChain.append("|");

		if(title != null)
		{
			asciiChain.append(title.toLowerCase());
		}
		else
		{
			asciiChain.append("null");
		}

		String message = asciiChain.toString();
		// getBytes encodes the chain with the platform default charset.
		return ApiUtils.md5Base64(message.getBytes());
	}

	@Override
	public String getAlbumComparatorString()
	{
		if(albumCompString == null)
		{
			// The sort key is the superclass's letters-first form of the lowercase album, followed
			// by the track number padded to two digits.
			albumCompString = compStringLettersFirst(album_lc);
			if (trackNo != null)
			{
				// Padding keeps string order equal to numeric order for tracks up to 99: track 7
				// becomes 07 and sorts before 12.
				if (trackNo < 10)
					albumCompString += "0" + trackNo.toString();
				else
					albumCompString += trackNo.toString();
			}
			// The result is cached like the metadata hash, so a later trackNo change is not seen
			// until retainIdOnly clears it.
			albumCompString = StringDeduplicator.intern(albumCompString);
		}
		return albumCompString;
	}

	@Override
	public void dedupStrings()
	{
		// The superclass handles its own fields first; this then passes each song-only string
		// through StringDeduplicator.intern and stores what it returns.
		super.dedupStrings();
		fileHash = StringDeduplicator.intern(fileHash);
		genre = StringDeduplicator.intern(genre);
		mood = StringDeduplicator.intern(mood);
		other_tags = StringDeduplicator.intern(other_tags);
		libIds = StringDeduplicator.intern(libIds);
		localCoverArtHash = StringDeduplicator.intern(localCoverArtHash);
		metadataHash = StringDeduplicator.intern(metadataHash);
		title = StringDeduplicator.intern(title);
		title_lc = StringDeduplicator.intern(title_lc);

	}

	public SongMsg copy(boolean fullCopy)
	{
		// Only full copies are supported; passing false throws RuntimeException.
		if(!fullCopy)
		{
			throw new RuntimeException("not yet implemented!");
		}
		else
		{
			// new SongMsg() still advances the temporary-id counter, even though the copy's
			// temporaryInternalId is set to null just after.
			SongMsg ret = new SongMsg();

			// Only id, artist, album, title, imageUrl, libIds, time and like carry over; every
			// other field of the copy stays at its default.
			ret.id = this.id;
			ret.temporaryInternalId = null;
			ret.artist = this.artist;
			ret.album = this.album;
			ret.title = this.title;
			ret.imageUrl = this.imageUrl;
			ret.libIds = this.libIds;
			ret.time = this.time;
			ret.like = this.like;
			return ret;
		}
	}

	@Override
	public int matchesSearch(String searchStringLowercase)
	{
		// Scores a match as the search string's length once per field that contains it. "love"
		// found in both title and genre scores 8, and an empty search scores 0 because its length
		// is 0.
		int matches = 0;
		if (artist_lc != null && artist_lc.contains(searchStringLowercase))
		{
			matches += searchStringLowercase.length();
		}
		if (album_lc != null && album_lc.contains(searchStringLowercase))
		{
			matches += searchStringLowercase.length();
		}
		if (title_lc != null && title_lc.contains(searchStringLowercase))
		{
			matches += searchStringLowercase.length();
		}
		if(genre_lc != null && genre_lc.contains(searchStringLowercase))
		{
			matches += searchStringLowercase.length();
		}
		if(mood_lc != null && mood_lc.contains(searchStringLowercase))
		{
			matches += searchStringLowercase.length();
		}
		// other_tags is matched as stored, with no lowercase copy, so the caller's lowercase
		// search string must match its exact case.
		if(other_tags != null && other_tags.contains(searchStringLowercase))
		{
			matches += searchStringLowercase.length();
		}
		return matches;
	}

	/**
	 * Serializes, deserializes and creates SongMsg for Gson. The JSON names likeCount, playCount
	 * and coverArtId map to the fields like_Count, play_Count and imageId.
	 */
	public static final class SongJsonAdapter implements JsonSerializer<SongMsg>, InstanceCreator<SongMsg>, JsonDeserializer<SongMsg>
	{

		private final static String DISC_NO = "discNo";
		private final static String TRACK_NO = "trackNo";
		private final static String TITLE = "title";
		private final static String LIKE = "like";
		private final static String LIKE_COUNT = "likeCount";
		private final static String FILE_HASH = "fileHash";
		private final static String ARTIST = "artist";
		private final static String PLAY_COUNT = "playCount";
		private final static String ALBUM = "album";
		private final static String ID = "id";
		private final static String IS_COMPILATION = "isCompilation";
		private final static String IMAGE_URL = "imageUrl";
		private final static String COVERART_ID = "coverArtId";
		private final static String MOOD = "mood";
		private final static String GENRE = "genre";
		private final static String OTHER_TAGS = "other_tags";
		private final static String LOCAL_COVERART_HASH = "localCoverArtHash";
		private final static String TIME = "time";
		private final static String LIB_IDS = "libIds";
		private final static String DELETED = "deleted";
		private final static String YEAR = "year";
		private final static String TEMPORARY_INTERNAL_ID = "temporaryInternalId";

		@Override
		public final SongMsg createInstance(Type t)
		{
			// Each instance Gson asks for draws a fresh temporary id from the counter.
			return new SongMsg();
		}

		@Override
		public final JsonElement serialize(SongMsg src, Type typeOfSrc, JsonSerializationContext context)
		{
			// Writes the same 22 properties that deserialize reads; the lowercase copies, the
			// caches and libIdFlagset are never written.
			JsonObject ret = new JsonObject();
			ret.addProperty(TEMPORARY_INTERNAL_ID,src.temporaryInternalId);
			ret.addProperty(LIB_IDS, src.libIds);
			ret.addProperty(TITLE, src.title);
			ret.addProperty(DELETED, src.deleted);
			ret.addProperty(FILE_HASH, src.fileHash);
			ret.addProperty(TIME, src.time);
			ret.addProperty(TRACK_NO, src.trackNo);
			ret.addProperty(DISC_NO, src.discNo);
			ret.addProperty(LIKE_COUNT, src.like_Count);
			ret.addProperty(LIKE, src.like);
			ret.addProperty(ID, src.id);
			ret.addProperty(ALBUM, src.album);
			ret.addProperty(ARTIST, src.artist);
			ret.addProperty(YEAR, src.year);
			ret.addProperty(PLAY_COUNT, src.play_Count);
			ret.addProperty(COVERART_ID, src.imageId);
			ret.addProperty(GENRE, src.genre);
			ret.addProperty(MOOD, src.mood);
			ret.addProperty(OTHER_TAGS, src.other_tags);
			ret.addProperty(IMAGE_URL, src.imageUrl);
			ret.addProperty(IS_COMPILATION, src.isCompilation);
			ret.addProperty(LOCAL_COVERART_HASH, src.localCoverArtHash);
			return ret;
		}

		@Override
		public final SongMsg deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
		{
			// Starts from a song that already holds a fresh temporary id, which the JSON value
			// replaces when present.
			SongMsg ret = new SongMsg();
			// This call sits outside every try block, so a non-object element fails the whole call
			// instead of being logged.
			JsonObject data = json.getAsJsonObject();

			// Each field sits in its own try block: a missing member leaves the default, and a
			// value that cannot convert is logged and skipped while the remaining fields are still
			// read.
			try
			{
				JsonPrimitive dataEl = data.getAsJsonPrimitive(TEMPORARY_INTERNAL_ID);
				if(dataEl != null)
					ret.temporaryInternalId = dataEl.getAsLong();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (temporaryInternalId = " + data.getAsJsonPrimitive(TEMPORARY_INTERNAL_ID) + ")");
			}
			try
			{
				JsonPrimitive libIdEl = data.getAsJsonPrimitive(LIB_IDS);
				if(libIdEl != null)
					ret.libIds = libIdEl.getAsString();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (libIds = " + data.getAsJsonPrimitive(LIB_IDS) + ")");
			}

			try
			{
				JsonPrimitive titleEl = data.getAsJsonPrimitive(TITLE);
				if(titleEl != null)
					ret.title = titleEl.getAsString();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (title = " + data.getAsJsonPrimitive(TITLE) + ")");
			}

			try
			{
				JsonPrimitive deletedEl = data.getAsJsonPrimitive(DELETED);
				if(deletedEl != null)
					ret.deleted = deletedEl.getAsBoolean();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (deleted = " + data.getAsJsonPrimitive(DELETED) + ")");
			}

			try
			{
				JsonPrimitive fileHashEl = data.getAsJsonPrimitive(FILE_HASH);
				if(fileHashEl != null)
					ret.fileHash = fileHashEl.getAsString();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (fileHash = " + data.getAsJsonPrimitive(FILE_HASH) + ")");
			}

			try
			{
				JsonPrimitive timeEl = data.getAsJsonPrimitive(TIME);
				// For example "time": "abc" makes getAsInt throw NumberFormatException, so time
				// stays null and the rest of the song is still read.
				if(timeEl != null)
					ret.time = timeEl.getAsInt();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (time = " + data.getAsJsonPrimitive(TIME) + ")");
			}

			try
			{
				JsonPrimitive trackNoEl = data.getAsJsonPrimitive(TRACK_NO);
				if(trackNoEl != null)
					ret.trackNo = trackNoEl.getAsInt();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (trackNo = " + data.getAsJsonPrimitive(TRACK_NO) + ")");
			}

			try
			{
				JsonPrimitive discNoEl = data.getAsJsonPrimitive(DISC_NO);
				if(discNoEl != null)
					ret.discNo = discNoEl.getAsInt();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (discNo = " + data.getAsJsonPrimitive(DISC_NO) + ")");
			}

			try
			{
				JsonPrimitive likeCountEl = data.getAsJsonPrimitive(LIKE_COUNT);
				if(likeCountEl != null)
					ret.like_Count = likeCountEl.getAsInt();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (likeCount = " + data.getAsJsonPrimitive(LIKE_COUNT) + ")");
			}

			try
			{
				JsonPrimitive likeEl = data.getAsJsonPrimitive(LIKE);
				if(likeEl != null)
					ret.like = likeEl.getAsBoolean();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (like = " + data.getAsJsonPrimitive(LIKE) + ")");
			}

			try
			{
				JsonPrimitive idEl = data.getAsJsonPrimitive(ID);
				if(idEl != null)
					ret.id = idEl.getAsLong();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (id = " + data.getAsJsonPrimitive(ID) + ")");
			}

			try
			{
				JsonPrimitive albumEl = data.getAsJsonPrimitive(ALBUM);
				if(albumEl != null)
					ret.album = albumEl.getAsString();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (album = " + data.getAsJsonPrimitive(ALBUM) + ")");
			}

			try
			{
				JsonPrimitive artistEl = data.getAsJsonPrimitive(ARTIST);
				if(artistEl != null)
					ret.artist = artistEl.getAsString();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (artist = " + data.getAsJsonPrimitive(ARTIST) + ")");
			}

			try
			{
				JsonPrimitive yearEl = data.getAsJsonPrimitive(YEAR);
				if(yearEl != null)
					ret.year = yearEl.getAsInt();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (year = " + data.getAsJsonPrimitive(YEAR) + ")");
			}

			try
			{
				JsonPrimitive playCountEl = data.getAsJsonPrimitive(PLAY_COUNT);
				if(playCountEl != null)
					ret.play_Count = playCountEl.getAsInt();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (playCount = " + data.getAsJsonPrimitive(PLAY_COUNT) + ")");
			}

			try
			{
				JsonPrimitive coverArtEl = data.getAsJsonPrimitive(COVERART_ID);
				// The JSON coverArtId fills imageId.
				if(coverArtEl != null)
					ret.imageId = coverArtEl.getAsLong();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (coverArtId = " + data.getAsJsonPrimitive(COVERART_ID) + ")");
			}

			try
			{
				JsonPrimitive imageUrlEl = data.getAsJsonPrimitive(IMAGE_URL);
				if(imageUrlEl != null)
					ret.imageUrl = imageUrlEl.getAsString();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (imageUrl = " + data.getAsJsonPrimitive(IMAGE_URL) + ")");
			}

			try
			{
				JsonPrimitive localArtHashEl = data.getAsJsonPrimitive(LOCAL_COVERART_HASH);
				if(localArtHashEl != null)
					ret.localCoverArtHash = localArtHashEl.getAsString();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (localCoverArtHash = " + data.getAsJsonPrimitive(LOCAL_COVERART_HASH) + ")");
			}

			try
			{
				JsonPrimitive genreEl = data.getAsJsonPrimitive(GENRE);
				if(genreEl != null)
					ret.genre = genreEl.getAsString();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (genre = " + data.getAsJsonPrimitive(GENRE) + ")");
			}

			try
			{
				JsonPrimitive moodEl = data.getAsJsonPrimitive(MOOD);
				if(moodEl != null)
					ret.mood = moodEl.getAsString();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (mood = " + data.getAsJsonPrimitive(MOOD) + ")");
			}

			try
			{
				JsonPrimitive otherTagsEl = data.getAsJsonPrimitive(OTHER_TAGS);
				if(otherTagsEl != null)
					ret.other_tags = otherTagsEl.getAsString();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (other_tags = " + data.getAsJsonPrimitive(OTHER_TAGS) + ")");
			}

			try
			{
				JsonPrimitive compilarionEl = data.getAsJsonPrimitive(IS_COMPILATION);
				if(compilarionEl != null)
					ret.isCompilation = compilarionEl.getAsBoolean();
			}
			catch(Exception e)
			{
				SongMsg.logger.severe("error deserializing part of song! (isCompilation = " + data.getAsJsonPrimitive(IS_COMPILATION) + ")");
			}

			return ret;
		}
	}
}
