/*
 * Formats and parses lines of FBA optimisation results: a header line of column names and a value
 * line of doubles. Column names are the objective value header or reaction names. Keys go out
 * through the header formatter, which accepts one name at a time. They come back through the
 * header parser, which may expand one header field into several reaction names. Values use one
 * shared DoubleFormatV1, and single pairs use an equals-sign entry format. parseAllPairs parses
 * the keys first, then checks the value count against them and pairs keys and values by position.
 */
package sbrt.shell.text.fba;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.EqualsMapEntryFormatV1;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.PipeSetFormat;

/** Format that can separate and format a line in the optimal solutions of an FBA problem (v1).
 * 
 * The <em>objective value</em> is always indicated with the objective value header
 * (see {@link #getObjValueHeader()}). 
 * 
 * The <em>column names</em> are reaction names or the objective value header.
 * 
 * The compact <em>column values</em> are the objective value and the flux values.
 * 
 */
public final class FbaOptFileLineFormatV1 implements FbaOptFileLineFormat {
	
	/**
	 * The parser and formatter are built from the same fluxome; getFluxome and the objective
	 * header queries are answered by the parser.
	 */
	private final FbaOptHeaderParserV1 headerParser;
	private final FbaOptHeaderFormatterV1 headerFormatter;
	private final DoubleFormatV1 doubleFormat;
	private final EqualsMapEntryFormatV1<String, String> entryFormat;
	private final PipeSetFormat<String> setFormat;
	private final PipeListFormat<Double> listFormat;
	
	/** Constructor, sets the private variables
	 * 
	 * @param fluxome
	 */
	public FbaOptFileLineFormatV1( final Fluxome fluxome ) {
		
		// Created first so that the list format and getDoubleFormat use this same instance, and
		// single values and value lists are written alike.
		this.doubleFormat = new DoubleFormatV1();
		
		this.headerParser = new FbaOptHeaderParserV1( fluxome );
		this.headerFormatter = new FbaOptHeaderFormatterV1( fluxome );
		this.entryFormat = EqualsMapEntryFormatV1.getBasic();
		// The strings here are already formatted headers, so the basic pipe set format is enough.
		this.setFormat = PipeSetFormat.getBasic();
		this.listFormat = new PipeListFormat<Double>( this.doubleFormat );		
	}

	@Override
	public boolean isObjValueHeader( final String header ) {
		
		return this.headerParser.isObjValueHeader( header );
	}

	@Override
	public String getObjValueHeader() {
		
		return this.headerParser.getObjValueHeader();
	}
	
	// Getters
	
	/** Returns the object in charge of the number formatting.
	 * 
	 * @return the number format v1.
	 */
	public DoubleFormatV1 getDoubleFormat() {
		
		return this.doubleFormat;
	}
	
	@Override
	public Fluxome getFluxome() {
		
		return this.headerParser.getFluxome();
	}
	
	// First, single formatting operations
	@Override
	public String formatKey( final String key ) {
		
		return this.headerFormatter.format( key );
	}

	@Override
	public String formatValue( final Double value ) {
		
		return this.doubleFormat.format( value );
	}
	
	// Then, ordered collections
	
	@Override
	public String formatKeys( final Set<? extends String> keys ) {
		
		// Sized one above the key count with load factor 1 so the set need not grow while filling;
		// insertion order keeps the header order. A key that is neither the objective header nor a
		// reaction name throws IllegalArgumentException from the header formatter.
		final int size = keys.size() + 1;
		final Set<String> formatted = new LinkedHashSet<String>( size, 1f );
		
		for( String k : keys )
			formatted.add( this.headerFormatter.format( k ) );
		
		return this.setFormat.format( formatted );
	}

	@Override
	public String formatValues( final List<? extends Double> values ) {
		
		return this.listFormat.format( values );
	}
	
	@Override
	public String formatValues( final Map<? extends String, ? extends Double> map ) {
		
		// Values are taken in the map's own entry order, which matches its key set order, so a
		// header written from the same map lines up column by column.
		final List<Double> values = new LinkedList<Double>();
		for( Map.Entry<? extends String, ? extends Double> e : map.entrySet() )
			values.add( e.getValue() );
		
		return this.listFormat.format( values );
	}
	
	// Then, paired elements

	@Override
	public String formatPair( final String key, final Double value ) {
		
		// The key is formatted before the value, so an invalid key throws before the value is
		// touched.
		final String k = this.formatKey( key );
		final String v = this.formatValue( value );
		
		return this.entryFormat.formatPair( k, v );
	}
	
	@Override
	public String formatPair( final Map.Entry<? extends String, ? extends Double> entry ) {
		
		return this.formatPair( entry.getKey(), entry.getValue() );
	}
	
	// Parse methods
	// First, single elements
	
	@Override
	public String parseKey( final String key ) {
		
		// The header parser can return several reaction names for one field, so only a result of
		// exactly one name is accepted. For example, a field expanding to two reactions gives size
		// 2 and throws FormatException.
		final Set<String> parsed = this.headerParser.parse( key );
		
		if( parsed.size() != 1 ) {
			
			final String message = new StringBuilder()
			.append( "The string '" ).append( key ).append( "' is neither '" )
			.append( this.headerParser.getObjValueHeader() ).append( "' nor a valid reaction name in the provided fluxome." )
			.toString();
			
			throw new FormatException( message );
		}
		
		return parsed.iterator().next();
	}

	@Override
	public Double parseValue( final String value ) {
		
		return this.doubleFormat.parse( value );
	}
	
	// Then, paired elements
	
	@Override
	public Map.Entry<String, Double> parsePair( final String mapEntry ) {
		
		// The entry is split into raw key and value strings first; key errors are reported before
		// value errors.
		final Map.Entry<String, String> parsedEntry = this.entryFormat.parsePair( mapEntry );
		
		final String key = this.parseKey( parsedEntry.getKey() );
		final Double value = this.parseValue( parsedEntry.getValue() );
		
		// The parsed key and value are wrapped in a one-entry map only to obtain a Map.Entry to
		// return.
		final Map<String, Double> singleton =
			Collections.singletonMap( key, value );
		
		return singleton.entrySet().iterator().next();
	}
	
	// Then, ordered collections
	
	@Override
	public LinkedHashSet<String> parseAllKeys( final String allKeys ) {
		
		// A field that expands to several reactions adds all of them, and a name repeated across
		// fields is kept once. The key count can therefore differ from the number of header
		// fields.
		return this.headerParser.parse( allKeys );
	}

	@Override
	public List<Double> parseAllValues( final String allValues ) {
		
		return this.listFormat.parse( allValues );
	}

	@Override
	public Map<String, Double> parseAllValues( final LinkedHashSet<? extends String> allkeys, final String allValues ) {
		
		final List<Double> values = this.parseAllValues( allValues );
		
		// For example, the header "Objective_Value|R1" gives 2 keys, while "1.5|0.2|0.3" gives 3
		// values; this throws FormatException quoting both lines re-formatted.
		final int varSize = allkeys.size();
		final int valSize = values.size();
		
		if( varSize != valSize ) {
			
			final String message = new StringBuilder()
			.append( "There are " ).append( varSize ).append( " keys in '" )
			.append( this.formatKeys( allkeys ) ).append( "' but there are " )
			.append( valSize ).append( " values in '" ).append( this.formatValues( values ) )
			.append( "'." )
			.toString();
			
			throw new FormatException( message );
		}
		
		final Map<String, Double> map =
			new LinkedHashMap<String, Double>( varSize + 1 );
		
		Iterator<? extends String> keyIterator = allkeys.iterator();
		Iterator<Double> valueIterator = values.iterator();
		
		// The sizes were checked equal above, so the value iterator never runs out. The linked map
		// keeps the header order.
		while( keyIterator.hasNext() )
			map.put( keyIterator.next(), valueIterator.next() );
		
		return map;
	}
	
	@Override
	public Map<String, Double> parseAllPairs( final String allkeys, final String allValues ) {

		// Keys are expanded before the values are read, so the value count is checked against the
		// expanded key set.
		final LinkedHashSet<String> keys = this.parseAllKeys( allkeys );
		
		return this.parseAllValues( keys, allValues );
	}

}
