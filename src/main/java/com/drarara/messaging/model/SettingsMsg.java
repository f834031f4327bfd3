/*
 * Carries a user's settings as one message: device and library lists, icon image names, the login
 * name, and three nested groups for social posting, station options and library import folders.
 * updateFrom merges a newer message into this one field by field. isUserLoggedIn derives the login
 * state from the stored login name.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class SettingsMsg implements Serializable
{
	private static final long serialVersionUID = 1L;
	@Expose
	public Collection<DeviceMsg> streamingDevices;
	@Expose
	public Collection<DeviceMsg> libraries;
	@Expose
	public Collection<String> allDeviceIconImages;
	@Expose
	public transient String userLoggedInAs;
	@Expose
	public FacebookSettings facebook;
	@Expose
	public StationSettings station;
	@Expose
	public LibraryImporterSettings libImporterSettings;

	public SettingsMsg()
	{
	}

	public static class LibraryImporterSettings implements Serializable
	{
		private static final long serialVersionUID = 1L;
		@Expose
		public Collection<String> libraryFolders;

		public LibraryImporterSettings()
		{
			libraryFolders = new ArrayList<String>();
		}

		/**
		 * A null argument becomes an empty list, so libraryFolders is never null after either
		 * constructor; a non-null collection is stored as given rather than copied.
		 */
		public LibraryImporterSettings(Collection<String> libraryFolders)
		{
			if(libraryFolders == null)
			{
				this.libraryFolders = new ArrayList<String>();
			}
			else
			{
				this.libraryFolders = libraryFolders;
			}
		}

	}

	public static class FacebookSettings implements Serializable
	{
		private static final long serialVersionUID = 1L;
		@Expose
		public Boolean post_queue;
		@Expose
		public Boolean post_currently_playing;
		@Expose
		public Boolean post_contributions;
		@Expose
		public Boolean post_shouts;
		@Expose
		public String linkedToAccountName;

	}

	public static class StationSettings implements Serializable
	{
		public enum StationVisibility
		{
			PUBLIC, FRIENDS_ONLY;
		}

		private static final long serialVersionUID = 1L;
		@Expose
		public StationVisibility visibility;
		@Expose
		public Boolean notify_newShouts;
		@Expose
		public Boolean notify_newFollower;
		@Expose
		public Boolean notify_newListener;
		@Expose
		public Boolean notify_newContribution;
	}


	/**
	 * Fields the incoming message leaves null keep their current value here. Non-null ones replace
	 * it by reference, so both messages then share the same collection and group objects.
	 */
	public void updateFrom(SettingsMsg msg)
	{
		if(msg == null) return;
		if(msg.allDeviceIconImages != null)
			this.allDeviceIconImages = msg.allDeviceIconImages;
		// The two device lists must also be non-empty, so an empty incoming list cannot clear
		// them.
		if(msg.libraries != null && !msg.libraries.isEmpty())
			this.libraries = msg.libraries;
		if(msg.streamingDevices != null && !msg.streamingDevices.isEmpty())
			this.streamingDevices = msg.streamingDevices;
		if(msg.userLoggedInAs != null)
			this.userLoggedInAs = msg.userLoggedInAs;
		if(msg.facebook != null)
			this.facebook = msg.facebook;
		if(msg.station != null)
			this.station = msg.station;
		if(msg.libImporterSettings != null)
			this.libImporterSettings = msg.libImporterSettings;
	}

	/**
	 * @return true, if user is logged in and has not just an anonymous on-air account
	 */
	public boolean isUserLoggedIn()
	{
		// For example "onair_anonymous_17" yields false, "alice" yields true, and a null name
		// yields false.
		return userLoggedInAs != null && !userLoggedInAs.startsWith("onair_anonymous_");
	}

}
