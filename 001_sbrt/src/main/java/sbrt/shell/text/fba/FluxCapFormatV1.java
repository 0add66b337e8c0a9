/*
 * Reads and writes maps from reaction names to sets of linear combinations of reaction names.
 * Entries are joined by a colon entry format. Keys form a pipe-separated set checked by the
 * reaction name verifier taken from the expression format. Each value is one element of a
 * pipe-separated list, and that element is itself a pipe-separated set of expressions.
 */
package sbrt.shell.text.fba;

import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.LinearComb;
import sbrt.shell.text.AbstractMapFormat;
import sbrt.shell.text.ColonMapEntryFormatV1;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.PipeSetFormat;
import sbrt.shell.text.SimpleSetFormat;

/** Simple format for map of reaction properties like fluxitems, fluxcaps, etc. (v1).
 * 
 */
public class FluxCapFormatV1 
extends AbstractMapFormat<String, Set<LinearComb<String>>>
implements FluxCapFormat {

	private final Fluxome fluxome;
	private final ColonMapEntryFormatV1<String, String> entryFormat;
	private final PipeSetFormat<String> setFormat;
	private final PipeListFormat<Set<LinearComb<String>>> listFormat;
		
	/** Constructor, sets the private variables
	 * 
	 * @param fluxome
	 */
	public FluxCapFormatV1( final Fluxome fluxome ) {
		this.fluxome = fluxome;
		
		this.entryFormat = ColonMapEntryFormatV1.getBasic();
		
		final RxnNameExprFormatV1 expFormat = new RxnNameExprFormatV1( fluxome );
		// The verifier comes from the expression format, so keys and the names inside value
		// expressions are checked against the same fluxome.
		final RxnNameVerifier rxnFormat = expFormat.getRxnNameChecker();
		this.setFormat = new PipeSetFormat<String>( rxnFormat );
		
		// The formats nest from the inside out: expression, pipe set of expressions,
		// SimpleSetFormat around that set, then a pipe list of those sets.
		final PipeSetFormat<LinearComb<String>> capFormat = 
				new PipeSetFormat<LinearComb<String>>( expFormat );
		final SimpleSetFormat<LinearComb<String>> simpleSetFormat = 
				new SimpleSetFormat<LinearComb<String>>( capFormat );
		this.listFormat = new PipeListFormat<Set<LinearComb<String>>>( simpleSetFormat );
	}

	@Override
	public Fluxome getFluxome() {
		return this.fluxome;
	}

	@Override
	public ColonMapEntryFormatV1<String, String> getMapEntryFormat() {
		return this.entryFormat;
	}

	@Override
	public PipeSetFormat<String> getSetFormat() {
		return this.setFormat;
	}

	@Override
	public PipeListFormat<Set<LinearComb<String>>> getListFormat() {
		return this.listFormat;
	}

}
