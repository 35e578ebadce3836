/*
 * Writes two-line log entries, a tag with the current time followed by the indented message, to a
 * print stream that defaults to standard error.
 */
package org.alrino.ec.xmlserver;

import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

public class Logger {
	public enum Level {
		DEBUG,WARN,ERROR
	}
	private Level lvl = Level.DEBUG;
	private PrintStream ps;
	
	public Logger(Level l,PrintStream ps){
		this.lvl = l;
		this.ps = ps;
	}
	public Logger(){
		this(Level.DEBUG);
	}
	
	public Logger(Level l){
		this(l,System.err);
	}
	private static String formattedNow() {
	        // DateFormat.getInstance uses the default locale's short date and time style.
	        return DateFormat.getInstance().format(new Date());
	}
	
	public void warn(String msg){
		// DEBUG shows all three kinds of entry, WARN shows warnings and errors, and ERROR shows
		// only errors, because error() checks no level.
		if(this.lvl == Level.WARN || this.lvl == Level.DEBUG){
			ps.println(new StringBuilder("WARNING").append(formattedNow()).toString());
			ps.println(new StringBuilder("  ").append(msg).toString());
		}
	}
	
	public void debug(String msg){
		if(this.lvl == Level.DEBUG){
			ps.println(new StringBuilder("DEBUG  ").append(formattedNow()).toString());
			ps.println(new StringBuilder("  ").append(msg).toString());
		}
	}
	
	public void error(String msg){
		ps.println(new StringBuilder("ERROR  ").append(formattedNow()).toString());
		ps.println(new StringBuilder("  ").append(msg).toString());
	}
}
