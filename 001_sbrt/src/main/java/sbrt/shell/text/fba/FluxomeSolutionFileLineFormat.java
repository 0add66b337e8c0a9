package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.LinearComb;
import sbrt.shell.text.MapFormat;

/** Format for the fluxome solution file.
 * 
 *
 */
public interface FluxomeSolutionFileLineFormat 
extends MapFormat<String, LinearComb<String>> {
	
	/** Returns the fluxome associated with the header and column names.
	 * 
	 * @return the fluxome
	 */
	public Fluxome getFluxome();
	
}
