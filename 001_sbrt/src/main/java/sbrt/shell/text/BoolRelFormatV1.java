/*
 * Converts an OR of AND groups to and from text in two layers. The conditions of each And become
 * one ampersand-joined string through an AmpersandSetFormat built on the element format. Those
 * group strings are then joined by a basic pipe set format. Parsing runs the same path in reverse:
 * it splits on pipes first, then splits each piece on ampersands, then wraps the results in And
 * and Or.
 */
package sbrt.shell.text;

import java.util.LinkedHashSet;
import java.util.Set;

import sbrt.kernel.utilities.And;
import sbrt.kernel.utilities.Or;

public class BoolRelFormatV1<E> implements SimpleFormat<Or<And<E>>> {

	private PipeSetFormat<String> orFormat;
	private AmpersandSetFormat<E> andFormat;
	private SimpleFormat<E> elementFormat;

	/**
	 * @return a format of this type using a format of type {@link NonEmptyStringFormat}
	 */
	public static BoolRelFormatV1<String> getBasic() {
		return new BoolRelFormatV1<String>(new NonEmptyStringFormat());
	}

	/**
	 * @param elementFormat
	 *          the format of the 'atoms' or leaf elements of the boolean
	 *          relationship.
	 */
	public BoolRelFormatV1(SimpleFormat<E> elementFormat) {
		this.elementFormat = elementFormat;
		orFormat = PipeSetFormat.getBasic();
		andFormat = new AmpersandSetFormat<E>(elementFormat);
	}

	@Override
	public String format(Or<And<E>> boolRel) {
		// A LinkedHashSet keeps the groups in iteration order and collapses groups that format to
		// identical text into one.
		Set<String> andGroupStrings = new LinkedHashSet<String>();
		for (And<E> and : boolRel) {
			String s = andFormat.format(and.getConditions());
			andGroupStrings.add(s);
		}
		return orFormat.format(andGroupStrings);
	}

	@Override
	public Or<And<E>> parse(String set) {
		Set<String> andGroupStrings = orFormat.parse(set);
		// The capacity is size plus one with load factor 1.0, so adding every parsed group never
		// triggers a resize.
		Set<And<E>> andGroups = new LinkedHashSet<And<E>>(andGroupStrings.size() + 1, 1.0f);
		for (String s : andGroupStrings) {
			Set<E> group = andFormat.parse(s);
			And<E> and = new And<E>(group);
			andGroups.add(and);
		}
		return new Or<And<E>>(andGroups);
	}

	public Formatter<E> getElementFormatter() {
		return elementFormat;
	}

	public Parser<E> getElementParser() {
		return elementFormat;
	}

}
