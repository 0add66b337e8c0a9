package sbrt.shell.text.fba;

import java.util.regex.Pattern;

import sbrt.kernel.fba.ChemRxn;
import sbrt.kernel.fba.RevExchRxn;
import sbrt.kernel.fba.RevRxn;
import sbrt.kernel.math.LinearComb;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.SimpleFormat;
import sbrt.shell.text.chem.ChemSpeciesFormatV1;
import sbrt.shell.text.math.LinearCombFormat;
import sbrt.shell.text.math.LinearCombFormatV2;

/**
 * Format for reversible reactions, the counterpart of {@link IrrevRxnFormatV2}. {@link #SURR} is
 * forbidden in a {@link RevRxn}. A {@link RevExchRxn} is formatted like
 * {@code A <==> Surroundings} or {@code Surroundings <==> X}.
 * */
public final class RevRxnFormatV2 implements SimpleFormat<ChemRxn> {

	/**
	 * The name that represents the pseudo-species used in {@link RevExchRxn}
	 */
	public static final String SURR = IrrevRxnFormatV2.SURR;

	/**
	 * The characters between the reactants and products of a chemical
	 * reaction.
	 */
	public static final String ARROW = "<==>";

	/** The pattern used to split reactions */
	private static final Pattern ARROW_PATTERN = Pattern.compile("\\s*" + ARROW
			+ "\\s*");

	/** The format for a single chemical species */
	private final ChemSpeciesFormatV1 speciesFormat;

	/** The format for the sums of reactants and products */
	private final LinearCombFormat<String> linearFormat;

	public RevRxnFormatV2() {
		this.speciesFormat = new ChemSpeciesFormatV1();
		this.linearFormat = new LinearCombFormatV2<String>(speciesFormat);
	}

	/**
	 * Lets {@link RxnFormatV1} write the sums in its own linear combination format.
	 */
	RevRxnFormatV2(ChemSpeciesFormatV1 speciesFormat, LinearCombFormat<String> linearFormat) {
		this.speciesFormat = speciesFormat;
		this.linearFormat = linearFormat;
	}

	/**
	 * @throws IllegalArgumentException
	 *             If the reaction is not reversible or contains {@link #SURR}
	 */
	@Override
	public String format(ChemRxn rxn) {
		if (rxn instanceof RevExchRxn) {
			String species = ((RevExchRxn) rxn).getSpecies();
			// A reversible exchange has the species on one side only; the other side is empty.
			if (rxn.getReactants().terms() == 0) {
				return SURR + ' ' + ARROW + ' ' + speciesFormat.format(species);
			}
			return speciesFormat.format(species) + ' ' + ARROW + ' ' + SURR;
		} else if (rxn instanceof RevRxn) {
			LinearComb<String> reactants = rxn.getReactants();
			LinearComb<String> products = rxn.getProducts();
			if (reactants.hasVariable(SURR) || products.hasVariable(SURR)) {
				String s = "Invalid species '" + SURR + "' in: " + rxn;
				throw new IllegalArgumentException(s);
			}
			return linearFormat.format(reactants) + ' ' + ARROW + ' '
					+ linearFormat.format(products);
		}
		String s = rxn + " is not an understood type: "
				+ rxn.getClass().getCanonicalName();
		throw new IllegalArgumentException(s);
	}

	@Override
	public ChemRxn parse(String reaction) {
		reaction = reaction.trim();
		if (reaction.contains(ARROW) == false) {
			String s = "The reaction '" + reaction + "' does not contain the "
					+ "arrow '" + ARROW + "'.";
			throw new FormatException(s);
		}

		String[] parts = ARROW_PATTERN.split(reaction, -1);
		if (parts.length > 2) {
			String s = "The reaction '" + reaction + "' contains more than one "
					+ "arrow.";
			throw new FormatException(s);
		}
		if (parts[1].isEmpty()) {
			String s = "The reaction '" + reaction + "' does not contain "
					+ "products.";
			throw new FormatException(s);
		}

		// An exchange with the surroundings, either way round.
		if (parts[0].equals(SURR)) {
			return new RevExchRxn(speciesFormat.parse(parts[1]), false);
		} else if (parts[1].equals(SURR)) {
			return new RevExchRxn(speciesFormat.parse(parts[0]), true);
		}

		LinearComb<String> reactants = linearFormat.parse(parts[0]);
		LinearComb<String> products = linearFormat.parse(parts[1]);
		IrrevRxnFormatV2.checkLinComb(parts[0], reactants);
		IrrevRxnFormatV2.checkLinComb(parts[1], products);
		IrrevRxnFormatV2.checkBothSides(reaction, reactants, products);

		return new RevRxn(reactants, products);
	}

}
