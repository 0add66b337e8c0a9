package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.shell.text.MapFormat;

/** Format that can separate and format a line in the optimal solutions of an FBA problem.
 * 
 * @see FbaOptFileLineFormatV1
 * @see FbaOptHeaderParser
 * @see FbaOptHeaderFormatter
 */
public interface FbaOptFileLineFormat extends MapFormat<String, Double> {
	
	// Header methods
	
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

	/** Returns the fluxome associated with the header and column names.
	 * 
	 * @return the fluxome
	 */
	public Fluxome getFluxome();

}
