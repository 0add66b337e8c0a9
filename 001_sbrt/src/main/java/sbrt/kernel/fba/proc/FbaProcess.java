/*
 * Base for fluxome-bound kernel processes. toString gives the subclass's canonical class name.
 */
package sbrt.kernel.fba.proc;

import sbrt.kernel.KernelProcess;
import sbrt.kernel.fba.Fluxome;

public abstract class FbaProcess<F extends Fluxome, R> implements KernelProcess<R> 
{
	public abstract F getFluxome();

	@Override
	public String toString()
	{
		return getClass().getCanonicalName();
	}
}
