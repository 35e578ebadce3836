/*
 * Checks that a Logger prints only messages at or above its level. It logs one line per level into
 * a byte buffer and inspects the resulting text.
 */
package org.alrino.ec.xmlserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoggerTest {
	private static String logAt(Logger.Level level){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Logger l = new Logger(level, new PrintStream(out, true));
		l.debug("debug-line");
		l.warn("warn-line");
		l.error("error-line");
		return out.toString();
	}

	@Test
	public void levelsLeaveOutTheLowerMessages(){
		// At ERROR the warn and debug lines are dropped; at WARN the warn and error lines stay but
		// debug is dropped.
		String error = logAt(Logger.Level.ERROR);
		assertTrue(error.contains("error-line"));
		assertFalse(error.contains("warn-line") || error.contains("debug-line"));
		String warn = logAt(Logger.Level.WARN);
		assertTrue(warn.contains("warn-line") && warn.contains("error-line"));
		assertFalse(warn.contains("debug-line"));
	}
}
