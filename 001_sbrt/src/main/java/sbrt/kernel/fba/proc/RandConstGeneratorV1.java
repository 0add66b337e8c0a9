/*
 * Produces random flux constraint maps in three steps: the setters store the configuration,
 * checkState rejects a run that lacks any of it, and run shuffles a copy of the reaction list with
 * the supplied Random on each iteration, taking its first activeFluxes names as the active ones.
 * One map per iteration goes to the results manager. The progress monitor counts the iterations
 * and is stopped both when the loop ends and when a runtime exception escapes.
 */
package sbrt.kernel.fba.proc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.Interval;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

/**
 * Generates random flux constraints: each iteration picks the given number of active reactions at
 * random from the reactions set, gives each the reversible or the irreversible constraint, as the
 * reaction is reversible or not in the fluxome, and gives every other reaction of the set the
 * inactive constraint.
 */
public final class RandConstGeneratorV1<F extends Fluxome>
	extends FbaProcess<F, Map<String, Interval>>
	implements MonitoredProcess<Map<String, Interval>>
{
	private final F fluxome;
	private final PercentProgressMonitor progress;
	/**
	 * -1 marks "never set".
	 */
	private int iterations = -1;
	private int activeFluxes = -1;
	private Interval revConstraint;
	private Interval irrevConstraint;
	private Interval inactive;
	private Random random;
	/**
	 * A copy of the set given to setReactions; its order sets the key order of every map.
	 */
	private List<String> rxnNames;

	public RandConstGeneratorV1(F fluxome)
	{
		Util.nullCheck(fluxome);
		this.fluxome = fluxome;
		progress = new PercentProgressMonitor();
	}

	@Override
	public F getFluxome()
	{
		return fluxome;
	}

	public void setIterations(int iterations)
	{
		this.iterations = iterations;
	}

	public void setActiveFluxes(int activeFluxes)
	{
		this.activeFluxes = activeFluxes;
	}

	public void setRevConstraint(Interval revConstraint)
	{
		this.revConstraint = revConstraint;
	}

	public void setIrrevConstraint(Interval irrevConstraint)
	{
		this.irrevConstraint = irrevConstraint;
	}

	public void setInactive(Interval inactive)
	{
		this.inactive = inactive;
	}

	public void setRandom(Random random)
	{
		this.random = random;
	}

	/**
	 * The reactions constrained by each map, in the order they are written.
	 */
	public void setReactions(Set<String> rxnNames)
	{
		this.rxnNames = new ArrayList<String>(rxnNames);
	}

	@Override
	public ProgressMonitor getProgress()
	{
		return progress.asUnmodifiable();
	}

	private void checkState()
	{
		if (iterations < 0 || activeFluxes < 0 || revConstraint == null || irrevConstraint == null
			|| inactive == null || random == null || rxnNames == null)
			throw new IllegalStateException("The generator was not fully set up.");
		// An equal count is allowed and makes every reaction active; a larger one would make
		// subList in run fail.
		if (activeFluxes > rxnNames.size())
			throw new IllegalStateException("More active fluxes (" + activeFluxes + ") than reactions ("
				+ rxnNames.size() + ").");
	}

	public void run(ResultsManager<Map<String, Interval>> resultsManager)
	{
		checkState();
		try {
			progress.resetCount();
			progress.setTotal(iterations);
			progress.start();
			// Shuffling a separate copy leaves rxnNames in its own order; the copy stays shuffled
			// from one iteration to the next.
			List<String> shuffled = new ArrayList<String>(rxnNames);
			for (int i = 0; i < iterations; i++)
			{
				Collections.shuffle(shuffled, random);
				// Example: with reactions A, B, C, D and activeFluxes 2, a shuffle of C, A, D, B
				// makes C and A active, while B and D get the inactive constraint.
				Set<String> active = new HashSet<String>(shuffled.subList(0, activeFluxes));
				Map<String, Interval> constraints = new LinkedHashMap<String, Interval>();
				for (String rxn : rxnNames)
				{
					Interval c = inactive;
					if (active.contains(rxn))
						c = fluxome.getRxn(rxn).isReversible() ? revConstraint : irrevConstraint;
					constraints.put(rxn, c);
				}
				resultsManager.addData(constraints);
				progress.increment();
			}
			progress.complete();
			progress.stop();
		}
		catch (RuntimeException e) {
			// Stops the monitor only if it is not yet stopped; complete is skipped, so the count
			// shows how many maps were added before the failure.
			if (!progress.stopped())
				progress.stop();
			throw e;
		}
	}
}
