package sbrt.shell.text.fba;

import sbrt.kernel.fba.ChemRxn;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.SimpleFormat;

/**
 * Format for the reactions of a mixed fluxome: irreversible ones with {@code -->} as in
 * {@link IrrevRxnFormatV1}, reversible ones with {@code <==>}, both with {@code Surroundings}
 * for the exchanges and coefficients in parentheses, e.g. {@code (2) A + B <==> C}.
 */
public final class RxnFormatV1 implements SimpleFormat<ChemRxn> {

	private final IrrevRxnFormatV1 irrevFormat;
	private final RevRxnFormatV2 revFormat;

	public RxnFormatV1() {
		this.irrevFormat = new IrrevRxnFormatV1();
		this.revFormat = new RevRxnFormatV2(irrevFormat.getChemSpeciesFormat(),
				irrevFormat.getLinearCombFormat());
	}

	@Override
	public String format(ChemRxn rxn) {
		return rxn.isReversible() ? revFormat.format(rxn) : irrevFormat.format(rxn);
	}

	@Override
	public ChemRxn parse(String reaction) {
		if (reaction.contains(IrrevRxnFormatV1.ARROW)) {
			return irrevFormat.parse(reaction);
		} else if (reaction.contains(RevRxnFormatV2.ARROW)) {
			return revFormat.parse(reaction);
		}
		String s = "The reaction '" + reaction.trim() + "' contains neither '"
				+ IrrevRxnFormatV1.ARROW + "' nor '" + RevRxnFormatV2.ARROW + "'.";
		throw new FormatException(s);
	}

}
