package org.alrino.ec.xmlserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Writes the data file that XMLServer reads, from recordings laid out as
 * &lt;person&gt;/&lt;password&gt;.csv with one key event per line (see KeyStrokeData.parseCSVString).
 * Lines with the same ID form one sample. Usage: DataFileBuilder recordingsFolder dataFile
 */
public class DataFileBuilder {
	public static void main(String[] args) throws IOException{
		HashMap<PassPersonPair, HashMap<String,KeyStrokeContainer>> map = new HashMap<>();
		for(File person : new File(args[0]).listFiles()){
			for(File f : person.listFiles()){
				String pass = f.getName().substring(0, f.getName().length()-".csv".length());
				HashMap<String,KeyStrokeContainer> samples = new HashMap<>();
				try (
					BufferedReader br = new BufferedReader(new FileReader(f));
				){
					String s;
					while((s = br.readLine()) != null){
						KeyStrokeData d = KeyStrokeData.parseCSVString(s);
						if(!samples.containsKey(d.ID)) samples.put(d.ID, new KeyStrokeContainer(d.ID));
						samples.get(d.ID).addKeyStroke(d);
					}
				}
				for(KeyStrokeContainer ksc : samples.values()){
					ksc.cleanUpDates();
				}
				map.put(new PassPersonPair(pass, person.getName()), samples);
			}
		}
		try (
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(args[1]));
		){
			oos.writeObject(map);
		}
	}
}
