/*
 * Holds one recorded typing sample as an ordered list of key events. It can shift their timestamps
 * to start at zero, replay them to check they type a given password, and render them as a pattern
 * element. Events are appended with addKeyStroke, and every other method walks that list in
 * insertion order.
 */
package org.alrino.ec.xmlserver;

import java.io.Serializable;
import java.util.ArrayList;

public class KeyStrokeContainer implements Serializable{
	private static final long serialVersionUID = 7866158067081500464L;
	private String ID;
	private ArrayList<KeyStrokeData> container;
	public KeyStrokeContainer(String ID){
		this.ID = ID;
		container = new ArrayList<>();
	}
	
	public void addKeyStroke(KeyStrokeData d){
		container.add(d);
	}
	
	public ArrayList<KeyStrokeData> getAllData(){
		return container;
	}
	public void cleanUpDates(){
		// Rebases against the first event rather than the smallest timestamp, so 1000, 1250, 1400
		// become 0, 250, 400; an empty list throws IndexOutOfBoundsException.
		long lowestPosix = container.get(0).timestamp;
		for(KeyStrokeData d : container){
			d.timestamp -= lowestPosix;
		}
	}
	// Replays the key-down/key-up pairs and checks that they are well formed and type the given password
	public boolean clanUpPass(PassPersonPair p){
		StringBuffer sb = new StringBuffer();
		String prevPress = "";
		boolean pressed = false;
		boolean good = true;
		boolean shift = false;
		for(KeyStrokeData d : container){
			// Events must alternate press then release. A release with nothing held, a second
			// press, or a release of a different key clears good, but the replay still runs to the
			// end.
			if(!pressed){
				if(d.downOrUp == false){
					good = false;
				}else{
					pressed = true;
					prevPress = d.keystroke;
				}
			}else{
				if(d.downOrUp == true){
					good = false;
				}else{
					if(!d.keystroke.equals(prevPress)){
						good = false;
					}
					pressed = false;
					if(d.keystroke.toUpperCase().equals("SPACE")){
						sb.append(" ");
					}else if(d.keystroke.toUpperCase().equals("BACKSPACE")){
						if(sb.length()>0) sb.deleteCharAt(sb.length()-1);
					}else if(d.keystroke.toUpperCase().equals("ENTER")){
						
					}else if(d.keystroke.toUpperCase().equals("SHIFT")){
						// Shift affects only the next character key, which clears it.
						shift = true;
					}else{
						if(shift)
							sb.append(d.keystroke.toUpperCase());
						else
							sb.append(d.keystroke.toLowerCase());
						shift = false;
					}
				}
			}
		}
		if(!sb.toString().equals(p.password))
			good = false;
		return good;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("<pattern>");
		for(KeyStrokeData d: container){
			sb.append(d.toString());
		}
		sb.append("</pattern>");
		return sb.toString();
	}
}
