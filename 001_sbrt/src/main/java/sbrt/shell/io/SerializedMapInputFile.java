package sbrt.shell.io;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;

/**
 * An instance of this class is used for reading from serialized files whose
 * header line provides keys for a Map, and whose data lines consist of
 * values that are to be bound to those keys.
 *
 * For instance, the header line might be <tt>"A    B    C"</tt> and a data
 * line might be <tt>"10   20   30"</tt>. In each Map returned by the
 * {@link #iterator()} of instances of this class data will
 * be represented by "A" &rarr; 10, "B" &rarr; 20, "C" &rarr; 30.
 *
 * This is intended to complement the {@link SmoFileSource} class, which uses
 * the <tt>SerializedOutputFile</tt> class to write data.
 *
 * @param <K> the type of keys
 * @param <V> the type of values
 */
public class SerializedMapInputFile<K,V> extends SerializedInputFile<Map<K,V>> implements MapInputFile<K,V> {

	/**
	 * Copied into a new set in the constructor, so later changes to the caller's set have no
	 * effect.
	 */
	private final UnmodifiableSet<K> requiredKeys;

	public SerializedMapInputFile(final String fileName,
                                  final FileFormat fileFormat) {
		super(fileName, fileFormat);
		// An empty required set makes the header check in iterator() pass for any header.
		Set<K> s = Collections.emptySet();
		this.requiredKeys = new UnmodifiableSet<K>(s);
	}

	public SerializedMapInputFile(final String fileName,
                                  final FileFormat fileFormat,
                                  final Set<? extends K> requiredKeys) {
		super(fileName, fileFormat);
		// Size plus one with load factor 1.0 avoids rehashing while copying; e.g. 3 keys give
		// capacity 4. The copy keeps the caller's iteration order.
		Set<K> s = new LinkedHashSet<K>(requiredKeys.size() + 1, 1.0f);
		s.addAll(requiredKeys);
		this.requiredKeys = new UnmodifiableSet<K>(s);
	}

	@Override
	public Iterator<Map<K,V>> iterator() {
		final Iterator<List<?>> rows = (Iterator<List<?>>) objectIterator();
		if(!rows.hasNext()){
			String msg = new StringBuilder()
				.append("The file '")
				.append(getCanonicalName())
				.append("' appears to be empty.")
				.toString();
			throw new ApplicationException(msg);
		}

		// The first object in the file is the header; its elements become the keys of every map,
		// in the same order.
		final List<K> mapKeys = (List<K>) rows.next();

		// Checked once per iterator, before any data row is read.
		if(!mapKeys.containsAll(requiredKeys)){
			StringBuilder msg = new StringBuilder()
				.append("The file '")
				.append(getCanonicalName())
				.append("' does not ")
				.append("contain at least one of the provided headers.");
			throw new ApplicationException(msg.toString());
		}


		//return the iterator
		return new Iterator<Map<K,V>>(){
			public Map<K,V> next(){
				// Same sizing as the required key set, so filling the row never resizes the map.
				int mapSize = mapKeys.size() + 1;
				Map<K,V> nextRow = new LinkedHashMap<K,V>(mapSize, 1.0f);
				List<V> data = (List<V>) rows.next();
				Iterator<K> keyItr = mapKeys.iterator();
				Iterator<V> valItr = data.iterator();
				// Each data row must hold exactly as many values as the header has keys; a short
				// or long row throws. If the header repeats a key, the later value replaces the
				// earlier one in the map.
				while(keyItr.hasNext()){
					if(!valItr.hasNext()){
						String msg = new StringBuilder()
							.append("A value is missing in the file '")
							.append(getCanonicalName())
							.append("'. The file may be corrupted.")
							.toString();
						throw new ApplicationException(msg);
					}
					nextRow.put(keyItr.next(), valItr.next());
				}
				if(valItr.hasNext()){
					String msg = new StringBuilder()
						.append("An extra value was found in the file '")
						.append(getCanonicalName())
						.append("'. The file may be corrupted.")
						.toString();
					throw new ApplicationException(msg);
				}
				return nextRow;
			}

			public boolean hasNext(){
				return rows.hasNext();
			}

			public void remove(){
				rows.remove();
			}
		};
    }
}
