/*
 * Models an album as a SongOrAlbumMsg that holds its songs, plus two helpers that build albums
 * from flat song lists. AlbumGrouper takes songs in order and folds consecutive songs with equal
 * lower-cased album and artist into albums. Its calculate methods then finish the result either
 * keeping that order or regrouping across the whole list. AlbumExtractor indexes songs by album
 * name, splits multi-artist compilations by artist in postProcess, and can drop songs by id.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class AlbumMsg extends SongOrAlbumMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	static final Logger logger = Logger.getLogger(AlbumMsg.class.getName());
	private static final int ALBUM_GROUPING_THRESHOLD = 2; 
	@Expose
	public int songCount;
	@Expose
	public List<SongMsg> songs;
	@Expose
	public boolean isAlbum = true;
	
	protected AlbumMsg(){
	}
	
	/**
	 * Copies both name forms from the song and adds it as the first song, which also takes over
	 * its image and year.
	 */
	public AlbumMsg(SongMsg song){
		this.artist = song.artist;
		this.album = song.album;
		this.artist_lc = song.artist_lc;
		this.album_lc = song.album_lc;
		addSong(song);
	}

	/**
	 * Leaves songs null and songCount at zero; callers assign songs directly or let addSong create
	 * the list.
	 */
	public AlbumMsg(String artist, String album){
		this.artist = artist;
		this.album = album;
	}
	
	@Override
	public int hashCode(){
		// Uses the same two fields as equals, with null as 0. XOR is symmetric, so artist
		// "A"/album "B" hashes like artist "B"/album "A", though the two are not equal.
		return (artist == null ? 0 : artist.hashCode()) ^ (album != null ? album.hashCode() : 0);
	}
	
	@Override
	public boolean equals(Object obj){
		// Compares artist and album case-sensitively, and null matches only null; songs and counts
		// are ignored.
		boolean eq = false;
		if(obj != null && obj instanceof AlbumMsg){
			String a0 = ((AlbumMsg)obj).artist;
			String a1 = ((AlbumMsg)obj).album;
			eq = (a0 == null ? artist == null : a0.equals(artist) )&&
					(a1 == null ? album == null : a1.equals(album));
		}
		return eq;
	}

	@Override
	public boolean isAlbum() {
		return true;
	}
	
	public List<SongMsg> getSongs() {
		if(songs==null)
			songs = Collections.emptyList();
		return songs;
	}

	/**
	 * Keeps songCount in step with the list; code that writes songs directly must set songCount
	 * itself.
	 */
	public void addSong(SongMsg song){
		if(songs==null)
			songs = new ArrayList<SongMsg>();
		songs.add(song);
		songCount++;
		// Take over the meta data of the song (the last added one wins)
		this.imageId = song.imageId;
		this.imageUrl = song.imageUrl;
		this.year = song.year;
	}
	
	@Override
	public String toString(){
		return artist + " - " + album;
	}
	
	/**
	 * Given a certain amount of songs; determine whether this warrants grouping songs in a parent album
	 */
	public static boolean requiresGrouping(int songs){
		return songs >= ALBUM_GROUPING_THRESHOLD;
	}
	
	/**
	 * lastSong holds a song waiting for a partner, currentAlbum holds the run being built, and
	 * result holds finished entries; the calculate methods flush the first two into result.
	 */
	public final static class AlbumGrouper {
		SongOrAlbumListMsg result = new SongOrAlbumListMsg();
		SongMsg lastSong;
		AlbumMsg currentAlbum;
		boolean group;
		
		public AlbumGrouper(boolean group){
			this.group = group;
		}
		
		public final void process(SongOrAlbumListMsg fullResult){
			for (SongOrAlbumMsg sora : fullResult) {
				if(sora.isAlbum()){
					// This is a case when an album has been grouped before.. We should expand it again.
					for (SongMsg songMsg : ((AlbumMsg)sora).getSongs()) {
						this.addSong(songMsg);
					}
				}else{
					this.addSong((SongMsg)sora);
				}
			}
		}
		
		public final void addSong(SongMsg song){
			if(!group) {
				result.add(song);
			}else{
				// Fills in missing names and lower-cased forms so the comparisons below never see
				// null.
				if(song.artist == null) song.artist = "";
				if(song.artist_lc == null) song.artist_lc = song.artist.toLowerCase();
				if(song.album == null) song.album = "";
				if(song.album_lc == null) song.album_lc = song.album.toLowerCase();
				// Example with album keys A, A, A, B: the first A waits in lastSong, the second
				// opens currentAlbum holding both, the third joins it, and B closes the album into
				// result and becomes lastSong.
				if(currentAlbum != null){
					if(currentAlbum.album_lc.equals(song.album_lc) && currentAlbum.artist_lc.equals(song.artist_lc)){ 
						// Bypasses addSong, so songCount is fixed from songs.size() when the album
						// closes.
						currentAlbum.songs.add(song);
					}else{
						lastSong = song;
						currentAlbum.songCount = currentAlbum.songs.size();
						result.add(currentAlbum);
						currentAlbum = null;
					}
				}else if(lastSong != null){
					if(song.album_lc.equals(lastSong.album_lc) && song.artist_lc.equals(lastSong.artist_lc)){
						currentAlbum = new AlbumMsg(lastSong);
						currentAlbum.addSong(song);
						lastSong = null;
					}else{
						if(lastSong != null)
							result.add(lastSong);
						lastSong = song;
					}
				}else{
					lastSong = song;
				}
			}
		}
		
		/**
		 * Albums under the grouping threshold are dissolved into their songs. If
		 * separateAlbumsAndSongs is false, one list keeps the original order; if true, all albums
		 * come first and the songs follow. The returned list also becomes the result field.
		 */
		public final SongOrAlbumListMsg calculateGroupedSongs(boolean separateAlbumsAndSongs){
			if(lastSong != null)
				result.add(lastSong);
			if(currentAlbum != null){
				currentAlbum.songCount = currentAlbum.songs.size();
				result.add(currentAlbum);
			}
			lastSong = null;
			currentAlbum = null;
			SongOrAlbumListMsg result = this.result;
			this.result = new SongOrAlbumListMsg();
			// Filter out small albums
			List<SongOrAlbumMsg> songResult = separateAlbumsAndSongs ? new ArrayList<SongOrAlbumMsg>() : this.result;
			for (SongOrAlbumMsg sora : result) {
				if(sora.isAlbum()){
					AlbumMsg album = (AlbumMsg)sora;
					if(AlbumMsg.requiresGrouping(album.songs.size())){
						this.result.add(album);
					}else{
						// Add the small album as songs directly to the songResult. 
						songResult.addAll(album.songs);
					}
				}else{
					songResult.add(sora);
				}
			}
			if(separateAlbumsAndSongs){
				this.result.addAll(songResult);
			}
			return this.result;
		}
		
		/**
		 * Counts finished entries plus a pending single; an open currentAlbum is not counted.
		 */
		public final int estimateAlbumCount(){
			return result.size() + (lastSong == null ? 0 : 1);
		}
		
		/**
		 * The key joins album and artist in their original case with no separator, so album "AB"
		 * by "C" and album "A" by "BC" share a key.
		 */
		final private void addSongToAlbumArtistMap(SongMsg song, Map<String, List<SongMsg>> deepResult){
			String key = song.album + song.artist;
			List<SongMsg> songs = deepResult.get(key);
			if(songs == null){
				songs = new ArrayList<>();
				deepResult.put(key, songs);
			}
			songs.add(song);
		}
		
		/**
		 * Groups all songs based on the found album and artist. This will not use the song order.
		 */
		public final SongOrAlbumListMsg calculateGroupedSongsIgnoringOrder(){
			if(lastSong != null)
				result.add(lastSong);
			if(currentAlbum != null){
				result.add(currentAlbum);
			}
			lastSong = null;
			currentAlbum = null;
			SongOrAlbumListMsg parentResult = result;
			Map<String, List<SongMsg>> deepResult = new HashMap<String, List<SongMsg>>();
			for (SongOrAlbumMsg sora : parentResult) {
				if(sora.isAlbum()){
					AlbumMsg album = (AlbumMsg)sora;
					for (SongMsg song : album.songs) {
						addSongToAlbumArtistMap(song, deepResult);
					}
				}else{
					SongMsg song = (SongMsg)sora;
					addSongToAlbumArtistMap(song, deepResult);
				}
			}
			// Filter out small albums
			result = new SongOrAlbumListMsg();
			int albumCount = 0;
			for (List<SongMsg> songs : deepResult.values()) {
				if(songs.size() == 1){
					result.add(songs.get(0));
				}else{
					AlbumMsg album = new AlbumMsg(songs.get(0));
					album.songs = songs;
					album.songCount = songs.size();
					// Sort the songs based on track no
					Collections.sort(songs, new Comparator<SongMsg>(){
						@Override
						public int compare(SongMsg o1, SongMsg o2) {
							return Integer.valueOf((o1 != null && o1.trackNo != null) ? o1.trackNo : 0).
									compareTo(Integer.valueOf(((o2 != null && o2.trackNo != null) ? o2.trackNo : 0)));
						}});
					result.add(album);
					albumCount++;
				}
			}
			logger.info("Grouped " + parentResult.size() + " songs into " + albumCount + " albums and " + (result.size() - albumCount) + " songs.");
			return result;
		}
	}
	
	/**
	 * Keys albums by album name alone, so same-named albums by different artists share one entry
	 * until postProcess splits them.
	 */
	public static class AlbumExtractor {

		private Map<String, AlbumMsg> albums = new HashMap<String, AlbumMsg>();
		/**
		 * Records every id passed to addSong, including songs without an album; removeSongs uses
		 * it as a quick pre-check.
		 */
		private Collection<Long> allSongIds = new ArrayList<Long>(); 
		
		public AlbumMsg addSong(SongMsg song){
			AlbumMsg album = null;
			allSongIds.add(song.id);
			if(song.hasAlbum()){
				album = albums.get(song.album);
				if(album != null){
					album.songs.add(song);
					album.songCount++;
					// Update the image url
					if(song.imageUrl != null)
						album.imageUrl = song.imageUrl;
				}else{
					album = new AlbumMsg(song.artist, song.album);
					album.imageId = song.imageId;
					album.songs = new ArrayList<SongMsg>();
					album.songs.add(song);
					albums.put(song.album, album);
					album.songCount = 1;
					album.imageUrl = song.imageUrl;
				}
			}
			return album;
		}
		
		public Collection<AlbumMsg> getAllAlbums() {
			return albums.values();
		}

		/**
		 * Flags an album as a compilation if any song is flagged or artists differ, ignoring case.
		 * A compilation is regrouped by exact artist string. If any artist has at least two songs,
		 * the entry is removed through the iterator and every per-artist album, even single-song
		 * ones, is added back; otherwise the entry stays.
		 */
		public void postProcess(){
			Collection<AlbumMsg> grouped = new ArrayList<AlbumMsg>();
			Iterator<Map.Entry<String, AlbumMsg>> iter = albums.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, AlbumMsg> next = iter.next();
				AlbumMsg album = next.getValue();
				String prevArtist = null;
				boolean equalArtist = true;
				album.isCompilation = false;
				for (SongMsg song : album.songs) {
					if(song.artist == null)
						song.artist = "";
					
					if(prevArtist == null)
						prevArtist = song.artist;
					else
						equalArtist = equalArtist & song.artist.equalsIgnoreCase(prevArtist); 
					album.isCompilation = album.isCompilation | (song.isCompilation != null && song.isCompilation);
					if(!equalArtist){
						album.isCompilation = true;
						break;
					}
				}
				if(album.isCompilation){
					Map<String, AlbumMsg> grouper = new HashMap<String, AlbumMsg>();
					boolean addCompilation = false;
					for (SongMsg song : album.songs) {
						AlbumMsg a = grouper.get(song.artist);
						if(a == null){
							a = new AlbumMsg(song.artist, song.album);
							a.songs = new ArrayList<SongMsg>();
							grouper.put(song.artist, a);
						}
						a.addSong(song);
						addCompilation = addCompilation | AlbumMsg.requiresGrouping(a.songCount);
					}
					if(addCompilation){
						iter.remove();
						for (Map.Entry<String, AlbumMsg> e : grouper.entrySet()) {
							grouped.add(e.getValue());
						}
					}
				}
			}
			// Added only after the loop, because putting into albums while its entry iterator is
			// running would invalidate that iterator.
			for (AlbumMsg album : grouped) {
				// Sometimes an album with the same artist and album name exists and the result list would contain it twice. 
				// This resolves the clashes.
				albums.put("AlbumNameClash_Resolved" + album.artist + album.album, album);
			}
		}

		/**
		 * Does nothing unless at least one requested id was ever added; allSongIds is never
		 * pruned. Otherwise it removes matching songs, resets songCount and drops albums that end
		 * up empty.
		 */
		public void removeSongs(Collection<Long> songIds) {
			boolean removeIds = false;
			// Check if there are any songs which should be removed:
			for (Long songId : songIds) {
				if(allSongIds.contains(songId)){
					removeIds = true;
					break;
				}
			}
			if(removeIds){
				Iterator<AlbumMsg> iterMain = albums.values().iterator();
				while (iterMain.hasNext()) {
					AlbumMsg albumMsg = iterMain.next();
					Iterator<SongMsg> songIter = albumMsg.songs.iterator();
					while (songIter.hasNext()) {
						SongMsg songMsg = songIter.next();
						if(songIds.contains(songMsg.id))
							songIter.remove();
					}
					albumMsg.songCount = albumMsg.songs.size();
					if(albumMsg.songs.isEmpty())
						iterMain.remove();
				}
			}
		}
	}
}
