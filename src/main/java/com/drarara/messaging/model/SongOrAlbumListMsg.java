/*
 * A list of songs and albums that treats each album as the run of songs it contains, in list
 * order, when counting, indexing and flattening.
 */
package com.drarara.messaging.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SongOrAlbumListMsg extends ArrayList<SongOrAlbumMsg>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Walks the list keeping a running count of songs passed. With an album of 3 songs followed by
	 * a single song, index 3 skips the album and returns that song; an index past the total throws
	 * IndexOutOfBoundsException.
	 */
	public SongMsg getSong(int index)
	{
		int currentSongCounter = 0;
		for (SongOrAlbumMsg songOrAlbum : this)
		{
			SongMsg s;
			if (songOrAlbum.isAlbum())
			{
				AlbumMsg albm = (AlbumMsg) songOrAlbum;
				if (albm.songs.size() + currentSongCounter > index)
				{
					// the album contains the index'th songs!
					s = albm.songs.get(index - currentSongCounter);
					return s;
				}
				else
				{
					currentSongCounter += albm.songs.size();
				}
			}
			else
			{
				if (currentSongCounter == index)
				{
					s = (SongMsg) songOrAlbum;
					return s;
				}
				else
				{
					currentSongCounter++;
				}
			}
		}
		throw new IndexOutOfBoundsException("could not find index " + index + " list only contained " + currentSongCounter + " songs!");
	}

	public Iterable<SongMsg> songs()
	{
		return new Iterable<SongMsg>()
		{
			@Override
			public Iterator<SongMsg> iterator()
			{
				// stub iterator that yields no songs
				return new Iterator<SongMsg>()
				{
					@Override
					public boolean hasNext()
					{
						return false;
					}

					@Override
					public SongMsg next()
					{
						return null;
					}

					@Override
					public void remove()
					{
						throw new RuntimeException("not supported!");
					}
				};
			}
		};
	}

	public SongOrAlbumListMsg flatten()
	{
		// Returns a new list in which album songs are added in their album order; the song objects
		// themselves are shared with this list.
		SongOrAlbumListMsg ret = new SongOrAlbumListMsg();
		for (SongOrAlbumMsg songOrAlbum : this)
		{
			if (songOrAlbum.isAlbum())
			{
				ret.addAll(((AlbumMsg) songOrAlbum).songs);
			}
			else
			{
				ret.add((SongMsg) songOrAlbum);
			}
		}
		return ret;
	}

	/**
	 * Casts this list to an album list, IFF all its items are albums!
	 */
	public List<AlbumMsg> toAlbumList()
	{
		if(size() == 0)
		{
			return Collections.<AlbumMsg>emptyList();
		}
		else
		{
			// toArray with an AlbumMsg array throws ArrayStoreException if any item is not an
			// album; the result is a fixed-size list over that new array.
			return Arrays.asList(this.toArray(new AlbumMsg[size()]));
		}
	}

	public int getSongCount()
	{
		int counter = 0;
		for (SongOrAlbumMsg songOrAlbum : this)
		{
			// An album whose songs list is null falls to the else branch and counts as one.
			if (songOrAlbum.isAlbum() && ((AlbumMsg) songOrAlbum).songs != null)
				counter += ((AlbumMsg) songOrAlbum).songs.size();
			else counter++;
		}
		return counter;
	}
}
