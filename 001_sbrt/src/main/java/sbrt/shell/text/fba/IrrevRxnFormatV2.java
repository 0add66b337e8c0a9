package sbrt.shell.text.fba;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import sbrt.kernel.fba.ChemRxn;
import sbrt.kernel.fba.IrrevRxn;
import sbrt.kernel.fba.SinkRxn;
import sbrt.kernel.fba.SourceRxn;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.SimpleFormat;
import sbrt.shell.text.chem.ChemSpeciesFormatV1;
import sbrt.shell.text.math.LinearCombFormatV2;

/**
 * Format for irreversible reactions. {@link #SURR} is forbidden in an
 * {@link IrrevRxn}. {@link SinkRxn} is formatted like
 * {@code A --> Surroundings} while {@link SourceRxn} is formatted like
 * {@code Surroundings --> X}.
 * */
public final class IrrevRxnFormatV2 implements SimpleFormat<ChemRxn> {

	/**
	 * The name that represents the pseudo-species used in {@link SourceRxn}
	 * and {@link SinkRxn}
	 */
	public static final String SURR = "Surroundings";

	/**
	 * The characters between the reactants and products of a chemical
	 * reaction.
	 */
	public static final String ARROW = "-->";

	/** The pattern used to split reactions */
	private static final Pattern ARROW_PATTERN = Pattern.compile("\\s*" + ARROW
			+ "\\s*");

	/** The format for a single chemical species */
	private final ChemSpeciesFormatV1 speciesFormat;

	/** The format for the sums of reactants and products */
	private final LinearCombFormatV2<String> linearFormat;

	/**
	 * The sum format is built on the same species format, so single source or sink species and sum
	 * terms share one set of naming rules.
	 */
	public IrrevRxnFormatV2() {
		this.speciesFormat = new ChemSpeciesFormatV1();
		this.linearFormat = new LinearCombFormatV2<String>(speciesFormat);
	}

	/** The format of the chemical species involved in this reaction */
	public ChemSpeciesFormatV1 getChemSpeciesFormat() {
		return speciesFormat;
	}

	/**
	 * The format for the stoichiometric expression of the reactants and
	 * products involved in this reaction
	 */
	public LinearCombFormatV2<String> getLinearCombFormat() {
		return linearFormat;
	}

	/**
	 * @see #format(IrrevRxn)
	 * @see #format(SourceRxn)
	 * @see #format(SinkRxn)
	 * 
	 * @throws IllegalArgumentException
	 *             If the reaction is of a unknown type
	 * */
	@Override
	public String format(ChemRxn rxn) {

		// A null rxn matches no branch, and the else branch's getClass() call then throws
		// NullPointerException rather than IllegalArgumentException.
		if (rxn instanceof IrrevRxn) {
			return format((IrrevRxn) rxn);
		} else if (rxn instanceof SourceRxn) {
			return format((SourceRxn) rxn);
		} else if (rxn instanceof SinkRxn) {
			return format((SinkRxn) rxn);
		} else {
			String s = rxn + " is not an understood type: "
					+ rxn.getClass().getCanonicalName();
			throw new IllegalArgumentException(s);
		}

	}

	/**
	 * Formats the reactants and products of an irreversible reaction
	 * 
	 * @return The stoichiometric relationship
	 * @throws IllegalArgumentException
	 *             If {@code rxn} contains {@link #SURR} in the reactants or
	 *             products
	 */
	public String format(IrrevRxn rxn) {
		StringBuilder sb = new StringBuilder(100);
		LinearComb<String> reactants = rxn.getReactants();
		LinearComb<String> products = rxn.getProducts();

		// no surroundings shall be here
		if (reactants.hasVariable(SURR) || products.hasVariable(SURR)) {
			String s = "Invalid species '" + SURR + "' in: " + rxn;
			throw new IllegalArgumentException(s);
		}

		sb.append(linearFormat.format(reactants));
		sb.append(' ');
		sb.append(ARROW);
		sb.append(' ');
		sb.append(linearFormat.format(products));

		return sb.toString();
	}

	/**
	 * Formats the source reaction as the relationship between the
	 * surroundings and the products
	 * 
	 * @return The product relationship
	 */
	public String format(SourceRxn source) {
		StringBuilder s = new StringBuilder(100);
		LinearComb<String> products = source.getProducts();
		s.append(SURR);
		s.append(' ');
		s.append(ARROW);
		s.append(' ');
		s.append(linearFormat.format(products));

		return s.toString();
	}

	/**
	 * Formats the sink reaction as the relationship between the reactants and
	 * the surroundings
	 * 
	 * @return The reactant relationship
	 */
	public String format(SinkRxn sink) {
		StringBuilder s = new StringBuilder(100);
		LinearComb<String> reactants = sink.getReactants();

		s.append(linearFormat.format(reactants));
		s.append(' ');
		s.append(ARROW);
		s.append(' ');
		s.append(SURR);

		return s.toString();
	}

	@Override
	public ChemRxn parse(String reaction) {
		// After this trim, the arrow pattern swallows the inner whitespace, so the parts carry no
		// padding. For example, "Surroundings  -->A" gives "Surroundings" and "A".
		reaction = reaction.trim();
		if (reaction.contains(ARROW) == false) {
			String s = "The reaction '" + reaction + "' does not contain the "
					+ "arrow '" + ARROW + "'.";

			throw new FormatException(s);
		}

		// A negative limit keeps trailing empty strings. Two arrows give three parts and are
		// rejected below.
		String[] parts = ARROW_PATTERN.split(reaction, -1);
		if (parts.length > 2) {
			String s = "The reaction '" + reaction + "' contains more than one "
					+ "arrow.";

			throw new FormatException(s);
		}

		// check if the reaction is from or to the surroundings (a source or
		// sink rxn)
		if (parts[0].equals(SURR)) {
			String species = speciesFormat.parse(parts[1]);
			return new SourceRxn(species);
		} else if (parts[1].equals(SURR)) {
			String species = speciesFormat.parse(parts[0]);
			return new SinkRxn(species);
		}

		LinearComb<String> reactants = linearFormat.parse(parts[0]);
		LinearComb<String> products = linearFormat.parse(parts[1]);
		// Per-side checks come first, so coefficient and SURR errors are reported before an empty
		// or overlapping side.
		checkLinComb(parts[0], reactants);
		checkLinComb(parts[1], products);
		checkBothSides(reaction, reactants, products);

		return new IrrevRxn(reactants, products);
	}

	/**
	 * Checks a part of an irreversible reaction
	 * 
	 * @param formula
	 *            The divided reaction without the arrow
	 * @param lc
	 *            The linear combination formed from {@code formula}
	 * @throws FormatException
	 *             If the species is {@link #SURR} or the coefficients are not
	 *             that of a valid irreversible reaction (i.e. positive)
	 */
	static void checkLinComb(String formula, LinearComb<String> lc) {
		// Every coefficient must be strictly positive and finite. A zero term such as "0 A" is
		// rejected too.
		for (LinearComb.Term<String> t : lc) {
			double coeff = t.getCoefficient();
			// the coefficient of a reactant/product must be positive and finite
			if (coeff <= 0 || Double.isInfinite(coeff) || Double.isNaN(coeff)) {
				String s = "The coefficient '" + coeff + "' is invalid.";
				throw new FormatException(s);
			}

			// the pseudo-species cannot appear in any position here
			if (t.getVariable().equals(SURR)) {
				String s = "The pseudo-species '" + SURR + "' does not appear "
						+ "by itself in the stoichiometric expression '"
						+ formula + "'.";
				throw new FormatException(s);
			}
		}

		// the scalar part must be 0
		if (Util.isZero(lc.getConstant()) == false) {
			String s = "The stoichiometric expression '" + formula + "' "
					+ "contains a coefficient with no corresponding chemical "
					+ "species.";
			throw new FormatException(s);
		}
	}

	/**
	 * Checks the reactants and products of a reaction
	 * 
	 * @throws FormatException
	 *             If there is no reactant/product or one is present in both
	 *             sides
	 */
	static void checkBothSides(String reaction,
			LinearComb<String> reactants, LinearComb<String> products) {
		Set<String> rVars = reactants.getVariables();
		Set<String> pVars = products.getVariables();

		if (rVars.isEmpty()) {
			String s = "The reaction '" + reaction + "' does not contain "
					+ "reactants.";
			throw new FormatException(s);
		}

		if (pVars.isEmpty()) {
			String s = "The reaction '" + reaction + "' does not contain "
					+ "products.";
			throw new FormatException(s);
		}

		// Overlap is rejected outright. For example, "A --> A + B" fails.
		if (Collections.disjoint(rVars, pVars) == false) {
			String s = "The reactants and products in '" + reaction + "' have "
					+ "at least one chemical species in common.";
			throw new FormatException(s);
		}
	}

}
