/*
 * Contract for turning sets into text and turning text back into an insertion-ordered
 * LinkedHashSet, with a separate element formatter and element parser.
 */
package sbrt.shell.text;

import java.util.LinkedHashSet;
import java.util.Set;

public interface LinkedHashSetFormat<E> extends
		Formatter<Set<? extends E>>, Parser<LinkedHashSet<E>> {

	public abstract String format(Set<? extends E> values);

	public abstract LinkedHashSet<E> parse(String source);

	public abstract Formatter<E> getElementFormatter();

	public abstract Parser<E> getElementParser();

}
