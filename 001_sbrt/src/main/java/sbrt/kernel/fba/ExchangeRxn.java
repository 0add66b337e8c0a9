package sbrt.kernel.fba;

/**
 * A representation for exchange reactions. In these reactions, chemical species enter/leave the fluxome without any
 * intermediate reaction.
 */
public interface ExchangeRxn extends ChemRxn {

	/**
	 * Returns the species taken or produced by this exchange reaction.
	 * 
	 * @return the species taken or produced by this exchange reaction.
	 */
	String getSpecies();
}
