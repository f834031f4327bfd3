package com.drarara.util;

import com.google.gson.annotations.Expose;
import com.drarara.logging.LogFormatter;
import com.drarara.spi.PersistenceProvider;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Timer;
import java.util.logging.Logger;

/**
 * Keeps track of how long the application was active in the background and in the foreground (user facing), and
 * persists these statistics.
 */
public class ActivityTracker {
    /**
     * transient keeps these fields out of the JSON written by toJson and read back by load.
     */
    transient long persistInterval;
    transient PersistenceProvider persistence;
    private transient long lastPersistTime;
    /**
     * Static, so startUpdater on any instance replaces a timer started by another instance.
     */
    private static transient Timer updateTimer;
    static final Logger logger = Logger.getLogger(ActivityTracker.class.getName());
    // 1) background activity
    @Expose
    long backgroundStart;
    /**
     * All times are in milliseconds. The totals survive reset(); the two active times do not.
     */
    @Expose
    long totalActiveTime;
    @Expose
    long backgroundActiveTime;
    // 2) the application was in the foreground (user facing)
    @Expose
    long userFacingStart;
    @Expose
    long totalUserFacingTime;
    @Expose
    long userFacingActiveTime;

    /**
     * Loads the persisted statistics from the given PersistenceProvider, if any are available.
     */
    public final void load(PersistenceProvider perProv, long persInterval) {
        persistence = perProv;
        persistInterval = persInterval;
        // loaded stays null if the data is missing or unreadable, and the current field values are
        // then left unchanged.
        ActivityTracker loaded = null;
        try {
            InputStream is = persistence.openInput("stats", true);
            String data = ApiUtils.readText(is);
            is.close();
            // Parsed into a separate instance and copied field by field, so the transient
            // persistence and interval set above are not overwritten.
            loaded = ApiUtils.createGson().fromJson(data, ActivityTracker.class);
        } catch (FileNotFoundException e) {
            // ignore, this is expected
        } catch (Exception e) {
            LogFormatter.logSevere(logger, e, "Cannot load activity tracker stored data");
        }
        if (loaded != null) {
            backgroundStart = loaded.backgroundStart;
            totalActiveTime = loaded.totalActiveTime;
            backgroundActiveTime = loaded.backgroundActiveTime;
            userFacingStart = loaded.userFacingStart;
            totalUserFacingTime = loaded.totalUserFacingTime;
            userFacingActiveTime = loaded.userFacingActiveTime;
        }
    }

    /**
     * Marks the beginning of background activity. Repeated calls to this method are ignored.
     */
    public final void beginBackground() {
        // backgroundStart holds the state: 0 is stopped, -1 is paused, and a positive value is the
        // start time in ms. Calling this while paused does nothing.
        if (backgroundStart == 0) {
            backgroundStart = System.currentTimeMillis();
        }
    }

    /**
     * Stops counting the background time and persists the statistics.
     */
    public final void endBackground() {
        if (backgroundStart == 0) {
            logger.severe("Background inactivated without ever been active?");
        } else {
            // Must run before the start is cleared, otherwise the running span is lost. If the
            // counter was paused (-1), nothing is added.
            accumulateTime();
            backgroundStart = 0;
            logger.info("Background inactive now. Total active time = " + (backgroundActiveTime / 1000) + " seconds");
            persistIfDue();
        }
    }

    /**
     * Adds the time since each running start to both counters and moves the start to now, so
     * repeated calls never count a span twice. Example: start 10000, now 13000 adds 3000 and sets
     * the start to 13000. Nothing is counted before load() has set persistence.
     */
    final void accumulateTime() {
        if (persistence != null) {
            if (backgroundStart > 0) {
                final long now = System.currentTimeMillis() - backgroundStart;
                backgroundStart = System.currentTimeMillis();
                backgroundActiveTime += now;
                totalActiveTime += now;
            }
            if (userFacingStart > 0) {
                final long now = System.currentTimeMillis() - userFacingStart;
                userFacingStart = System.currentTimeMillis();
                userFacingActiveTime += now;
                totalUserFacingTime += now;
            }
        }
    }

    /**
     * Pauses or resumes the background time counting.
     *
     * @param background If true, and background time is being counted, the counting is paused until this method is
     *                   called with false again.
     */
    public final void setBackgroundPaused(boolean background) {
        if (background && backgroundStart > 0) {
            accumulateTime();
            // accumulateTime skips -1, so no time is counted while paused.
            backgroundStart = -1;
        } else if (!background && backgroundStart == -1) {
            // Resumes only from the paused state; a stopped counter (0) stays stopped.
            backgroundStart = System.currentTimeMillis();
        }
    }

    public final void beginUserFacing() {
        if (userFacingStart == 0) {
            userFacingStart = System.currentTimeMillis();
        }
    }

    public final void endUserFacing() {
        if (userFacingStart == 0) {
            logger.severe("User facing inactivation without ever been active?");
        } else {
            accumulateTime();
            userFacingStart = 0;
            logger.info("User facing inactive now. Total active time = " + (userFacingActiveTime / 1000) + " seconds");
            persistIfDue();
        }
    }

    public final String toJson() {
        return ApiUtils.createGson().toJson(this);
    }

    private void persistIfDue() {
        if (persistence != null) {
            // Writes at most once per 5000 ms. A skipped write is not retried; the current values
            // go out with the next write that is due.
            if ((System.currentTimeMillis() - lastPersistTime) < 5000) {
                logger.info("Ignoring persist of UserActivity (too often)");
            } else {
                lastPersistTime = System.currentTimeMillis();
                // lastPersistTime is set before the writer starts, so the 5 s window counts from
                // the request.
                new ActivityWriter(this).start();
            }
        }
    }

    /**
     * Resets the background and user facing active times to zero. The totals are kept.
     */
    public final void reset() {
        userFacingActiveTime = 0;
        backgroundActiveTime = 0;
    }

    /**
     * Returns the total time the application was active in the background.
     */
    public final long getTotalActiveTime() {
        return totalActiveTime;
    }

    /**
     * Returns the time the application was active in the background since the last reset.
     */
    public final long getBackgroundActiveTime() {
        return backgroundActiveTime;
    }

    /**
     * Returns the total time the application was in user facing mode.
     */
    public final long getTotalUserFacingTime() {
        return totalUserFacingTime;
    }

    /**
     * Returns the time the application was in user facing mode since the last reset.
     */
    public final long getUserFacingActiveTime() {
        return userFacingActiveTime;
    }

    /**
     * (Re)starts the timer that runs the server update every five minutes.
     */
    public final synchronized void startUpdater() {
        // Cancelling the old timer keeps only one upload schedule running.
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        updateTimer = new Timer("Timer_ActivityTrackerServerUpdater");
        // The first run is after 300000 ms (5 minutes), then every 5 minutes.
        updateTimer.schedule(new DeviceStatsUploadTask(this), 300000, 300000);
    }
}
