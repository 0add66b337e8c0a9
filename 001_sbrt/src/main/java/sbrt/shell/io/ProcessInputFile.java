package sbrt.shell.io;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.AppInputFileLineFormat;
import sbrt.shell.text.AppInputFileLineFormatVersion1;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.MapFormat;

/**
 * Information about a simulation process.
 * Such a file defines
 * the type of a process,
 * and the values for any number of user-defined parameters.
 */
public final class ProcessInputFile extends RomiFile<String, String> 
				implements ManagerInput<String, String> {

	private static final Set<String> requiredKeywords = new LinkedHashSet<String>();
	static {
		requiredKeywords.add("Process");
	}

	/**
	 * This constructor allows you to specify an input line format
	 * that is different from the default.
	 */
	public ProcessInputFile(String fileName, AppInputFileLineFormat lineFormat) {
		super(fileName, FileFormat.TEXT, requiredKeywords, lineFormat);
	}

	/**
	 * Uses the default input line format.
	 */
	public ProcessInputFile(String fileName) {
		this(fileName, new AppInputFileLineFormatVersion1());
	}

	public Map<String, String> toMap() {
		Map<String, String> vector = getMap();
		// Can use the size of the vector as a heuristic for the output vector size.
		// The plus one here is to ensure that at least one entry can be added
		// before the map size threshold triggers a rehash.
		int size = vector.size() + 1;
		Map<String, String> input = new LinkedHashMap<String, String>(size, 1f);
		input.putAll(vector);
		return input;
	}

	public final String getName() {
		return getCanonicalName();
	}


	public boolean hasValueFor(Object key) {
		return getMap().containsKey(key);
	}

	public String getOptionalValue(Object key) {
		return getMap().get(key);
	}

	public String getRequiredValue(Object key) {
		String entry = getMap().get(key);
		if (entry == null) {
			String s = new StringBuilder("The input file '").append(
					getName()).append("' is missing an entry for '").append(
					key).append("'.").toString();
			throw new FormatException(s);
		}
		return entry;
	}
	
	public String toString() {
		Map<String, String> entries = getMap();
		MapFormat<String, String> format = getMapFormat();
		String newLine = System.getProperty("line.separator");
		StringBuilder s = new StringBuilder(entries.size() * 1000);
		// Build the header
		StringBuilder header = new StringBuilder(100);
		header.append("# Process Specifications #");
		while (header.length() <= 78) {
			header.insert(0, '#');
			header.append('#');
		}
		s.append(header + newLine);
		for (Map.Entry<String, String> e : entries.entrySet()) {
			String entry = format.formatPair(e);
			s.append(entry + newLine);
		}
		// Add the footer
		for (int i = 0; i < header.length() && i < 80; i++) {
			s.append('#');
		}
		return s.toString();
	}
}
