/*
 * Builds a recordings folder with one person and one password file, runs DataFileBuilder.main on
 * it, and reads the serialized map back. It then checks how the lines were grouped and how their
 * times were shifted. The lines alternate between IDs s1 and s2, so the result shows that samples
 * are gathered by ID, not by line order.
 */
package org.alrino.ec.xmlserver;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataFileBuilderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	@SuppressWarnings("unchecked")
	public void writesOneSamplePerIdUnderThePasswordAndPerson() throws Exception{
		File recordings = tmp.newFolder("recordings");
		new File(recordings, "userX").mkdir();
		// Fields are ID;timestamp;event;key;x;y: s1 has events at 500 and 600, s2 at 900 and 990.
		Files.write(new File(recordings, "userX/pw.csv").toPath(), Arrays.asList(
				"s1;500;key-down;p;10;10", "s2;900;key-down;w;10;10", "s1;600;key-up;p;10;10", "s2;990;key-up;w;10;10"),
				StandardCharsets.UTF_8);
		File data = new File(tmp.getRoot(), "test.data");
		DataFileBuilder.main(new String[]{recordings.getPath(), data.getPath()});
		HashMap<PassPersonPair, HashMap<String,KeyStrokeContainer>> map;
		try (
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(data));
		){
			// readObject returns Object, so this cast is unchecked, which is why the method
			// suppresses that warning.
			map = (HashMap<PassPersonPair, HashMap<String,KeyStrokeContainer>>)ois.readObject();
		}
		assertEquals(1, map.size());
		PassPersonPair pair = map.keySet().iterator().next();
		// The password comes from the file name without ".csv", and the person comes from the
		// folder name.
		assertEquals(new PassPersonPair("pw", "userX"), pair);
		HashMap<String,KeyStrokeContainer> samples = map.get(pair);
		assertEquals(new HashSet<>(Arrays.asList("s1", "s2")), samples.keySet());
		// cleanUpDates rebases each sample to start at zero, so s1's 500 becomes 0 and its 600
		// becomes 100.
		assertEquals(0, samples.get("s1").getAllData().get(0).timestamp);
		assertEquals(100, samples.get("s1").getAllData().get(1).timestamp);
		assertEquals("w", samples.get("s2").getAllData().get(1).keystroke);
		assertEquals(0, samples.get("s2").getAllData().get(0).timestamp);
	}
}
