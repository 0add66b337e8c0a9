package sbrt.shell.text.fba;

import java.util.LinkedHashSet;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.PipeSetFormat;
import sbrt.shell.text.StringFormat;

/** Parser for the headers of FBA optimization files (v1).
 * 
 */
public final class FbaOptHeaderParserV1 implements FbaOptHeaderParser {
	
	/** Header for objective value (= "Objective_Value").
	 * 
	 * @see #getObjValueHeader()
	 */
	public static final String OBJ_VALUE = FbaOptHeaderFormatterV1.OBJ_VALUE;
	
	private final Fluxome fluxome;
	private final RxnNameSetFormatV1 rxnSetFormat;
	private final PipeSetFormat<String> setFormat;
	
	public FbaOptHeaderParserV1( final Fluxome fluxome ) {
		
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
	public LinkedHashSet<String> parse( final String headerSet ) {
		
		// This splits the header line into distinct strings and keeps their order.
		final LinkedHashSet<String> headerStrings = this.setFormat.parse( headerSet );
		
		// Capacity covers the raw header count with no rehash. Reaction-set headers can expand
		// beyond that count, and the set then grows normally.
		final int size = headerStrings.size() + 1;
		final LinkedHashSet<String> set = new LinkedHashSet<String>( size, 1f );
		
		for( String header : headerStrings ) {
			
			final Object headerObj = this.parseHeader( header );
			
			// parseHeader returns either a set of reaction names or the objective constant.
			if( headerObj instanceof Set<?> ) {

				@SuppressWarnings("unchecked") final Set<String> reactionSet = (Set<String>) headerObj;
				// Reactions are appended in order. A reaction that appears under two headers stays
				// at its first position.
				set.addAll( reactionSet );
			}
			else {
				
				// Theoretically, this will be a String corresponding to the OBJVALUE
				set.add( (String) headerObj );
			}
		}
		
		return set;
	}
	
	/** Tries to parse the header as <em>Objective_Value</em>. 
	 * If that fails, parses it as a reaction set.
	 * 
	 * @param header original string header to be parsed.
	 * @return the constant {@link #OBJ_VALUE} as a {@link String},
	 * or the parsed reaction set.
	 * 
	 * @see #parse(String)
	 * @see RxnNameSetFormatV1
	 */
	private Object parseHeader( final String header ) {

			// Only the objective header is compared after trimming, so spaces around it are
			// tolerated.
			if( header.trim().equals( OBJ_VALUE ) )
				return OBJ_VALUE;
			
			try {
				
				// Any header that is not the objective header goes to the reaction-set format. Its
				// FormatException is rethrown with the header text, and the cause is kept.
				return this.rxnSetFormat.parse( header );
			}
			catch( FormatException e ) {
					
				final String message = new StringBuilder()
				.append( "'" ).append( header ).append( "' is not parsable as '" )
				.append( OBJ_VALUE ).append( "', '" ).append( "All_Reactions" )
				.append( "', or as a reaction name in the provided fluxome." )
				.toString();
				
				throw new FormatException( message, e );
			}
	}

}
