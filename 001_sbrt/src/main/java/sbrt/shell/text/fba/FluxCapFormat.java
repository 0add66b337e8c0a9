package sbrt.shell.text.fba;

import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.LinearComb;
import sbrt.shell.text.MapFormat;

/** Format for flux caps entered as a map.
 * 
 *
 */
public interface FluxCapFormat extends MapFormat<String, Set<LinearComb<String>>> {
	
	/** Returns the fluxome associated with the header and column names.
	 * 
	 * @return the fluxome
	 */
	public Fluxome getFluxome();

}
