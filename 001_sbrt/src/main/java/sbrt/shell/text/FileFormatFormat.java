/*
 * Maps FileFormat constants to fixed display names and back, using one static name table shared by
 * every instance. Both directions scan the table linearly. Format compares constants by identity,
 * and parse compares the trimmed input exactly, so letter case matters.
 */
package sbrt.shell.text;

import java.util.Map;
import java.util.TreeMap;

import sbrt.kernel.utilities.UnmodifiableMap;
import sbrt.shell.io.FileFormat;

public class FileFormatFormat implements SimpleFormat<FileFormat> {

	private static final UnmodifiableMap<String, FileFormat> fileFormatNames;
	static {
		// A TreeMap sorts the names alphabetically, and both loops walk the entries in that order.
		Map<String, FileFormat> namesMap = new TreeMap<String, FileFormat>();
		namesMap.put("Text", FileFormat.TEXT);
		namesMap.put("Gzipped Text", FileFormat.GZIP_TEXT);
		namesMap.put("Serialized", FileFormat.SERIALIZED);
		namesMap.put("Gzipped Serialized", FileFormat.GZIP_SER);
		fileFormatNames = new UnmodifiableMap<String, FileFormat>(namesMap);
	}

	@Override
	public String format(FileFormat fileFormat) {
		for (Map.Entry<String, FileFormat> e : fileFormatNames.entrySet()) {
			if (fileFormat == e.getValue()) {
				return e.getKey();
			}
		}
		// Reached for null or for any constant that has no entry in the table.
		throw new IllegalArgumentException("The file format '" + fileFormat + "' is not yet supported.");
	}

	@Override
	public FileFormat parse(String source) {
		String s = source.trim();
		for (Map.Entry<String, FileFormat> e : fileFormatNames.entrySet()) {
			if (s.equals(e.getKey())) {
				return e.getValue();
			}
		}
		// The message quotes the untrimmed input.
		throw new FormatException("'" + source + "' is not parsable as a file format.");
	}

}
