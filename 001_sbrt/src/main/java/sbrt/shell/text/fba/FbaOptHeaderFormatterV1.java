/*
 * Checks single header names before they are written. The objective value header and any reaction
 * name known to the fluxome are returned unchanged; any other string raises
 * IllegalArgumentException. It also builds a reaction-name set format and a pipe-separated string
 * set format, both returned by getters.
 */
package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.PipeSetFormat;
import sbrt.shell.text.StringFormat;

/** Formatter for the headers of FBA optimization files (v1).
 * 
 * 
 */
public class FbaOptHeaderFormatterV1 implements FbaOptHeaderFormatter {
	
	/** Header for objective value (= "Objective_Value").
	 * 
	 * @see #getObjValueHeader()
	 */
	public static final String OBJ_VALUE = "Objective_Value";
	
	private final Fluxome fluxome;
	private final RxnNameSetFormatV1 rxnSetFormat;
	private final PipeSetFormat<String> setFormat;
	
	public FbaOptHeaderFormatterV1( final Fluxome fluxome ) {
		
		// The fluxome is checked before either format is built from it.
		Util.nullCheck( fluxome );
		this.fluxome = fluxome;
		
		this.rxnSetFormat = new RxnNameSetFormatV1( fluxome );
		this.setFormat = new PipeSetFormat<String>( new StringFormat() );
	}

	@Override
	public Fluxome getFluxome() {

		return this.fluxome;
	}

	public RxnNameSetFormatV1 getRxnNameSetFormat() {
		
		return this.rxnSetFormat;
	}
	
	public PipeSetFormat<String> getPipeSetFormat() {
		
		return this.setFormat;
	}
	
	@Override
	public String getObjValueHeader() {
		
		return OBJ_VALUE;
	}
	
	@Override
	public boolean isObjValueHeader( final String header ) {
		
		return OBJ_VALUE.equals( header );
	}
	
	@Override
	public String format( final String header ) {
		
		// The constant is the receiver, so a null header does not throw at this comparison. The
		// objective header is tested before the fluxome lookup.
		if( OBJ_VALUE.equals( header ) )
			return OBJ_VALUE;
		
		if( this.fluxome.isRxnName( header ) )
			return header;
		
		final String message = new StringBuilder()
		.append( "The header '" ).append( header ).append( "' is not " )
		.append( OBJ_VALUE ).append( " or a valid reaction name." )
		.toString();
		
		// This is an unchecked IllegalArgumentException, not the FormatException used on the
		// parsing side.
		throw new IllegalArgumentException( message );
	}

}
