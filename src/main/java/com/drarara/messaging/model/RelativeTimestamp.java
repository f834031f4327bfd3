/*
 * Turns a past Date into a coarse age by setting exactly one field: the largest unit whose length
 * the elapsed time reaches, floor-divided into whole units. Under a minute only the secondsAgo
 * flag is set, and months and years are fixed lengths of 31 and 365 days.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class RelativeTimestamp {
	
	@Expose
	public Boolean secondsAgo;
	@Expose
	public Integer minutesAgo;
	@Expose
	public Integer hoursAgo;
	@Expose
	public Integer daysAgo;
	@Expose
	public Integer weeksAgo;
	@Expose
	public Integer monthsAgo;
	@Expose
	public Integer yearsAgo;
	
	private static final long MS_PER_SECOND = 1000;
    private static final long MS_PER_MINUTE = 1000 * 60;
    private static final long MS_PER_HOUR = MS_PER_MINUTE * 60;
    private static final long MS_PER_DAY = MS_PER_HOUR * 24;
    private static final long MS_PER_WEEK = MS_PER_DAY * 7;
    /**
     * Because a month is 31 days, an age of 30 days gives weeksAgo 4.
     */
    private static final long MS_PER_MONTH = MS_PER_DAY * 31;
    private static final long MS_PER_YEAR = MS_PER_DAY * 365;
	
	public RelativeTimestamp(){}
	
	public static RelativeTimestamp getRelativeTimestamp(Date time) {
		RelativeTimestamp stamp = new RelativeTimestamp();
		// A future time gives a negative difference and lands in the secondsAgo branch.
		long diff = new Date().getTime() - time.getTime();

		if (diff >= MS_PER_YEAR) {
			stamp.yearsAgo = (int) (diff / MS_PER_YEAR);
		} else if (diff >= MS_PER_MONTH) {
			stamp.monthsAgo = (int) (diff / MS_PER_MONTH);
		} else if (diff >= MS_PER_WEEK) {
			stamp.weeksAgo = (int) (diff / MS_PER_WEEK);
		} else if (diff >= MS_PER_DAY) {
			stamp.daysAgo = (int) (diff / MS_PER_DAY);
		} else if (diff >= MS_PER_HOUR) {
			// Example: 90 minutes is at least one hour, so hoursAgo becomes 1 and minutesAgo stays
			// null.
			stamp.hoursAgo = (int) (diff / MS_PER_HOUR);
		} else if (diff >= MS_PER_MINUTE) {
			stamp.minutesAgo = (int) (diff / MS_PER_MINUTE);
		} else {
			stamp.secondsAgo = true;
		}
		return stamp;
	}
}
