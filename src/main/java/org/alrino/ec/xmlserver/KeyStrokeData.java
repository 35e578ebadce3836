/*
 * One key event: a press or release flag, a time, a key code, a sample ID and a position in
 * percent. It is parsed from a semicolon-separated record and rendered as a self-closing key-down
 * or key-up element.
 */
package org.alrino.ec.xmlserver;

import java.io.Serializable;

public class KeyStrokeData implements Serializable{
	private static final long serialVersionUID = -5081660512584939604L;
	public boolean downOrUp;
	public long timestamp;
	public String keystroke;
	public String ID;
	public int relX;
	public int relY;
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		if(this.downOrUp) sb.append("<key-down ");
		else sb.append("<key-up ");
		sb.append("posix-time=\"");
		sb.append(this.timestamp);
		sb.append("\" code=\"");
		sb.append(this.keystroke);
		sb.append("\" relative-pos-x=\"");
		sb.append(this.relX);
		sb.append("%\" relative-pos-y=\"");
		sb.append(this.relY);
		sb.append("%\" />");
		return sb.toString();
	}
	
	/**
	 * Field order is ID;time;kind;key;x;y, so "s1;1000;key-down;A;120;-5" gives a press of A at
	 * 1000 with x clamped to 100 and y clamped to 0; any kind other than key-down is a release.
	 */
	public static KeyStrokeData parseCSVString(String s){
		KeyStrokeData ret = new KeyStrokeData();
		String[] st = s.split(";");
		ret.ID = st[0];
		ret.keystroke = st[3];
		ret.timestamp = Long.parseLong(st[1], 10);
		ret.relX = Integer.parseInt(st[4], 10);
		ret.relY = Integer.parseInt(st[5], 10);
		if(ret.relX > 100) ret.relX = 100;
		if(ret.relY > 100) ret.relY = 100;
		if(ret.relX < 0) ret.relX = 0;
		if(ret.relY < 0) ret.relY = 0;
		ret.downOrUp = st[2].equals("key-down");
		return ret;
	}
}
