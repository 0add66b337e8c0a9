package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.shell.text.AbstractMapFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.EqualsMapEntryFormatV1;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.PipeSetFormat;

/** Simple format for a flux vector containing the reaction names in the
 * header and their corresponding flux values in the column (v1).
 * 
 *
 */
public class FluxVectorFormatV1 
extends AbstractMapFormat<String, Double>
implements FluxVectorFormat {
	
	private final Fluxome fluxome;
	private final EqualsMapEntryFormatV1<String, String> entryFormat;
	private final PipeSetFormat<String> setFormat;
	private final PipeListFormat<Double> listFormat;
	
	/** Constructor, sets the private variables
	 * 
	 * @param fluxome
	 */
	public FluxVectorFormatV1( final Fluxome fluxome ) {
		// Header keys must be reaction names of this fluxome; the verifier is what the set format
		// applies to each key.
		final RxnNameVerifier rxnVerifier = new RxnNameVerifier( fluxome );
		final DoubleFormatV1 doubleFormat = new DoubleFormatV1();
		
		this.fluxome = fluxome;
		// Key and value are split as strings before the set and list formats convert them.
		this.entryFormat = EqualsMapEntryFormatV1.getBasic();
		this.setFormat = new PipeSetFormat<String>( rxnVerifier );
		// Values are plain doubles, one per key, in the same order as the header.
		this.listFormat = new PipeListFormat<Double>( doubleFormat );
	}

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
	public PipeListFormat<Double> getListFormat() {
		return this.listFormat;
	}

}
