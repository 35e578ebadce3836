/*
 * Builds small samples from a shorthand of key events and checks two things. clanUpPass must
 * accept only events that both pair up properly and replay to the given password, and cleanUpDates
 * must rebase times to zero in the XML form.
 */
package org.alrino.ec.xmlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyStrokeContainerTest {
	// Events as "+key" for key-down and "-key" for key-up, 100 ms apart from 1100.
	private static KeyStrokeContainer sample(String events){
		KeyStrokeContainer ksc = new KeyStrokeContainer("s1");
		long t = 1000;
		for(String e : events.split(" ")){
			t += 100;
			ksc.addKeyStroke(KeyStrokeData.parseCSVString("s1;"+t+";"+(e.startsWith("+") ? "key-down" : "key-up")+";"+e.substring(1)+";10;20"));
		}
		return ksc;
	}

	private static boolean types(String events, String password){
		return sample(events).clanUpPass(new PassPersonPair(password, "x"));
	}

	@Test
	public void clanUpPassReplaysTheKeysToThePassword(){
		assertTrue(types("+a -a +b -b", "ab"));
		// The expected results show that a SHIFT pressed and released before a still capitalizes
		// it, and that BACKSPACE removes the c. Case counts, so "ab" does not match "AB".
		assertTrue(types("+SHIFT -SHIFT +a -a +b -b", "Ab"));
		assertTrue(types("+a -a +c -c +BACKSPACE -BACKSPACE +b -b", "ab"));
		assertFalse(types("+a -a +b -b", "AB"));
	}

	@Test
	public void clanUpPassRejectsBadEventsEvenWhenTheTextMatches(){
		// The first sequence starts with a key-up that has no key-down, and the second answers a
		// down of a with an up of b. Both are refused.
		assertFalse(types("-a +a -a +b -b", "ab"));
		assertFalse(types("+a -b", "b"));
	}

	@Test
	public void cleanUpDatesStartsAtZeroInTheXmlForm(){
		KeyStrokeContainer ksc = sample("+a -a");
		ksc.cleanUpDates();
		// Times 1100 and 1200 become 0 and 100, and positions 10 and 20 print as percentages.
		assertEquals("<pattern><key-down posix-time=\"0\" code=\"a\" relative-pos-x=\"10%\" relative-pos-y=\"20%\" />"
				+"<key-up posix-time=\"100\" code=\"a\" relative-pos-x=\"10%\" relative-pos-y=\"20%\" /></pattern>", ksc.toString());
	}
}
