/*
 * Checks parseCSVString at the edges of its input: positions are clamped to 0..100, and any event
 * name other than key-down reads as a key-up.
 */
package org.alrino.ec.xmlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyStrokeDataTest {
	@Test
	public void parseCSVStringClampsPositionsAndReadsOtherEventsAsKeyUp(){
		// 130 clamps to 100 and -5 clamps to 0.
		KeyStrokeData down = KeyStrokeData.parseCSVString("s1;1500;key-down;a;130;-5");
		assertTrue(down.downOrUp);
		assertEquals(100, down.relX);
		assertEquals(0, down.relY);
		// "release" is not key-down, so downOrUp is false; -1 and 101 clamp to 0 and 100.
		KeyStrokeData up = KeyStrokeData.parseCSVString("s1;1600;release;a;-1;101");
		assertFalse(up.downOrUp);
		assertEquals(0, up.relX);
		assertEquals(100, up.relY);
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void parseCSVStringThrowsOnFewerThanSixFields(){
		// With only five fields, reading the sixth goes past the end of the split array.
		KeyStrokeData.parseCSVString("s1;1500;key-down;a;10");
	}
}
