/*
 * Computes flux intervals for a chosen set of reactions with a FluxIntervalComputer and stores the
 * map from names to intervals as one result. The names must be set before run, and each one is
 * checked against the computer's fluxome.
 */
package sbrt.kernel.fba.proc;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FluxIntervalComputer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.Interval;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

public final class FluxIntervalProcess<F extends Fluxome>
extends FbaProcess<F, Map<String, Interval>>
implements MonitoredProcess<Map<String, Interval>>
{
	private final FluxIntervalComputer<F> computer;

	private Set<String> reactionNames;

	public FluxIntervalProcess(FluxIntervalComputer<F> computer)
	{
		Util.nullCheck(computer);
		this.computer = computer;
	}

	public void setReactionNames(Set<String> reactionNames)
	{
		// Copies into a TreeSet, so later changes to the caller's set do not affect the run and
		// the names reach the computer in sorted order. Duplicates collapse, and an empty set is
		// accepted.
		Set<String> names = new TreeSet<>();

		for (var rxn : reactionNames)
		{
			if (!computer.getFluxome().isRxnName(rxn))
			{
				var s = "The reaction '" + rxn + "' does not exist in the fluxome provided.";
				throw new IllegalArgumentException(s);
			}

			names.add(rxn);
		}

		// The field is assigned only after every name passes, so a bad name leaves the previous
		// selection in place.
		this.reactionNames = names;
	}

	@Override
	public F getFluxome()
	{
		return computer.getFluxome();
	}

	public ProgressMonitor getProgress() 
	{
		return computer.getProgress();
	}

	private void checkState()
	{
		if (reactionNames == null)
		{
			var s = "No reaction names were provided.";
			throw new IllegalStateException(s);
		}
	}

	public void run(ResultsManager<Map<String, Interval>> resultsManager) 
	{
		checkState();
		var fluxIntervals = computer.getIntervals(reactionNames);

		resultsManager.addData(fluxIntervals);
	}
}
