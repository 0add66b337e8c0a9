package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.shell.text.Formatter;

/** Format for the headers of FBA optimization files.
 * 
 * @see FbaOptHeaderFormatterV1
 * @see FbaOptFileLineFormat
 * 
 *
 */
public interface FbaOptHeaderFormatter extends Formatter<String> {
	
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
