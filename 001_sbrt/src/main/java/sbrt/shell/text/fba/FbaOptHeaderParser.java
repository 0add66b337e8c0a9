package sbrt.shell.text.fba;

import java.util.LinkedHashSet;

import sbrt.kernel.fba.Fluxome;
import sbrt.shell.text.Parser;

/** Parser for the headers of FBA optimization files.
 * 
 * @see FbaOptHeaderParserV1
 * @see FbaOptFileLineFormat
 *
 */
public interface FbaOptHeaderParser extends Parser<LinkedHashSet<String>> {
	
	/** Returns the fluxome associated with the header and column names.
	 * 
	 * @return the fluxome
	 */
	public Fluxome getFluxome();
	
	/** Returns the objective value header for the FBA optimization result file.
	 * 
	 * @return header for objective value.
	 * @see #isObjValueHeader(String)
	 */
	public String getObjValueHeader();
	
	/** Indicates whether the supplied header corresponds to an objective value.
	 * 
	 * @param header to be checked.
	 * @return {@code true} if it corresponds to an objective opt value.
	 * @see #getObjValueHeader()
	 */
	public boolean isObjValueHeader( String header );

}
