package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.shell.text.MapFormat;

/** Format for a file line corresponding to a flux vector in a fluxome.
 * 
 * <p>
 * This is a specialization on a map or paired list.
 * 
 *
 */
public interface FluxVectorFormat extends MapFormat<String, Double> {
	
	/** Returns the fluxome which this format uses.
	 * 
	 * @return the fluxome.
	 */
	Fluxome getFluxome();
	
}
