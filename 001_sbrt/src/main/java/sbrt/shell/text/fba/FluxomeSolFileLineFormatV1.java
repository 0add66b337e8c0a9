/*
 * Reads and writes fluxome solution lines that map reaction names to linear combinations of
 * reaction names. Entries use an equals-sign entry format. Keys form a pipe-separated set checked
 * by the verifier of the expression format, and values are a pipe-separated list of expressions.
 * The two constructors build the same structure and differ only in whether a coefficient cutoff is
 * passed to the expression format.
 */
package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.LinearComb;
import sbrt.shell.text.AbstractMapFormat;
import sbrt.shell.text.EqualsMapEntryFormatV1;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.PipeSetFormat;

/** Format for the fluxome solution file (v1).
 * 
 *
 */
public final class FluxomeSolFileLineFormatV1 
extends AbstractMapFormat<String, LinearComb<String>>
implements FluxomeSolutionFileLineFormat {
	
	private final Fluxome fluxome;
	private final EqualsMapEntryFormatV1<String, String> entryFormat;
	private final PipeSetFormat<String> setFormat;
	private final PipeListFormat<LinearComb<String>> listFormat;
	
	/** Constructor, sets the private variables
	 * 
	 * @param fluxome
	 */
	public FluxomeSolFileLineFormatV1( final Fluxome fluxome ) {
		
		final RxnNameExprFormatV1 exprFormat = new RxnNameExprFormatV1( fluxome );
		// Taking the verifier from the expression format keeps keys and value expressions bound to
		// the same fluxome checker.
		final RxnNameVerifier rxnVerifier = exprFormat.getRxnNameChecker();
		
		this.fluxome = fluxome;
		this.entryFormat = EqualsMapEntryFormatV1.getBasic();
		this.setFormat = new PipeSetFormat<String>( rxnVerifier );
		this.listFormat = new PipeListFormat<LinearComb<String>>( exprFormat );
	}

	/**
	 * Same as the other constructor, except that coeffCutoff is handed to RxnNameExprFormatV1,
	 * which alone uses it. Keys and the entry format are built the same way.
	 */
	public FluxomeSolFileLineFormatV1( final Fluxome fluxome, final double coeffCutoff ) {
		
		final RxnNameExprFormatV1 exprFormat = new RxnNameExprFormatV1( fluxome, coeffCutoff );
		final RxnNameVerifier rxnVerifier = exprFormat.getRxnNameChecker();
		
		this.fluxome = fluxome;
		this.entryFormat = EqualsMapEntryFormatV1.getBasic();
		this.setFormat = new PipeSetFormat<String>( rxnVerifier );
		this.listFormat = new PipeListFormat<LinearComb<String>>( exprFormat );
	}

	// Getters
	@Override
	public Fluxome getFluxome() {
		return this.fluxome;
	}

	@Override
	public EqualsMapEntryFormatV1<String, String> getMapEntryFormat() {
		return this.entryFormat;
	}

	@Override
	public PipeSetFormat<String> getSetFormat() {
		return this.setFormat;
	}

	@Override
	public PipeListFormat<LinearComb<String>> getListFormat() {
		return this.listFormat;
	}
	
	
}
