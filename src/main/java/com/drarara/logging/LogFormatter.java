package com.drarara.logging;

import com.drarara.util.StringDeduplicator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A simple formatter for the logging library.<br>
 * Every logline contains the level, the date including the milliseconds,
 * the source method and the message.
 */
public final class LogFormatter extends Formatter {

	/**
	 * Builds "LEVEL\t | M/D_H:M:S.ms\tClass.method()<tabs>message" in local time, with no zero
	 * padding, so 5 ms prints as ".5".
	 */
	@Override
	public final String format(LogRecord record) {
		StringBuilder line = new StringBuilder(record.getLevel().getName()).append("\t | ");
		Date date = new Date(record.getMillis());
		// Date months are zero-based, hence the +1.
		line.append(date.getMonth()+1).append("/").append(date.getDate()).append("_").append(date.getHours()).append(":").append(date.getMinutes()).append(":").append(date.getSeconds()).append(".").append((record.getMillis() % 1000));
		line.append("\t");

		StringBuilder sb = new StringBuilder();
		sb.append(record.getSourceClassName()).append(".").append(record.getSourceMethodName()).append("()");
		// Pads with tabs so messages line up at 8-wide tab stops: a 30-char source gives 11 - 3 =
		// 8 tabs; at 96+ chars this goes negative and no tab is added.
		int numRepeats = (11-((sb.length()/8)));
		line.append(sb.toString());
		for (int i = 0; i < numRepeats; i++) {
			line.append("\t");
		}
		line.append(record.getMessage()).append("\n");
		return StringDeduplicator.intern(line.toString());
	}
	
	/** logs the exception stacktrace if given, else only the message */
	public static void logSevere(Logger log, Throwable exception, String message) {
		if (exception != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream str = new PrintStream(out);
			exception.printStackTrace(str);
			log.severe(message+"\n"+new String(out.toByteArray()));
		} else {
			log.severe(message);
		}
	}
}
