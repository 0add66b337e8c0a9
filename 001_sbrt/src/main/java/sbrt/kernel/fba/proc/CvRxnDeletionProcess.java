/*
 * Runs a reaction deletion sweep: for each flux-constraint set from one source, it applies the
 * constraints to the RxnDeletionComputer, deletes each reaction-name set from a second source in
 * turn, and stores each result. Objective, sense and zero cutoff are passed straight through to
 * the computer, so they are held there and not here. Both sources must be set before run.
 */
package sbrt.kernel.fba.proc;

import java.util.Set;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.fba.comp.RxnDeletionComputer;
import sbrt.kernel.io.ConflictingInputException;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

public final class CvRxnDeletionProcess<F extends Fluxome> extends FbaProcess<F, FbaOptimizer<F>.Results> 
implements MonitoredProcess<FbaOptimizer<F>.Results>
{
	private final RxnDeletionComputer<F> computer;
	/**
	 * Counts one step per deletion set per constraint set and is reset at each run, so 3
	 * constraint sets and 4 deletion sets end at 12.
	 */
	private final DiscreteProgressMonitor progress;

	private Iterable<FluxConstraints> constraintSource;
	private Iterable<Set<String>> deletionSource;

	public CvRxnDeletionProcess(RxnDeletionComputer<F> computer)
	{
		Util.nullCheck(computer);

		this.computer = computer;
		progress = new DiscreteProgressMonitor();
	}

	@Override
	public F getFluxome()
	{
		return computer.getFluxome();
	}

	public double getZeroCutoff()
	{
		return computer.getZeroCutoff();
	}

	public MathExpr<String> getObjectiveFunction()
	{
		return computer.getObjectiveFunction();
	}

	public OptSense getOptimizationSense()
	{
		return computer.getOptimizationSense();
	}

	public void setObjectiveFunction(MathExpr<String> objective)
	{
		computer.setObjectiveFunction(objective);
	}

	public void setOptimizationSense(OptSense sense)
	{
		computer.setOptimizationSense(sense);
	}

	public void setRxnDeletionSource(Iterable<Set<String>> deletionSource)
	{
		this.deletionSource = deletionSource;
	}

	public void setConstraintSource(Iterable<FluxConstraints> constraintSource)
	{
		this.constraintSource = constraintSource;
	}

	public void setZeroCutoff(double zeroCutoff)
	{
		computer.setZeroCutoff(zeroCutoff);
	}

	private void checkState()
	{
		if (constraintSource == null)
		{
			var s = "A constraint source was never set.";
			throw new IllegalStateException(s);
		}

		if (deletionSource == null)
		{
			var s = "A reaction deletion source was never set.";
			throw new IllegalStateException(s);
		}
	}

	public ProgressMonitor getProgress()
	{
		// Callers get a read-only view, so they can watch the count but not change it.
		return progress.asUnmodifiable();
	}

	public void run(ResultsManager<FbaOptimizer<F>.Results> resultsManager)
	{
		checkState();

		try
		{
			progress.resetCount();
			progress.start();
			runProcess(resultsManager);
			progress.stop();
		}
		catch (RuntimeException e)
		{
			// On failure the monitor is stopped before rethrowing, unless it was already stopped,
			// so it is not left running after an exception.
			if (!progress.stopped())
				progress.stop();

			throw e;
		}
	}

	private void runProcess(ResultsManager<FbaOptimizer<F>.Results> resultsManager)
	{
		for (var constraints : constraintSource)
		{
			//Sets the flux constraints
			AbstractCvFbaOptProcess.setConstraints(constraints, computer);

			try
			{
				// The deletion source is iterated anew for each constraint set, so it must support
				// repeated iteration. The finally block restores the original constraints even
				// when a conflict check or deletion throws.
				for (var names : deletionSource)
				{
					//Check for conflict
					checkForConflict(constraints, names);

					var results = computer.delete(names);
					resultsManager.addData(results);
					progress.increment();
				}
			}
			finally
			{
				//Restore to original values
				AbstractCvFbaOptProcess.restoreConstraints(constraints, computer);
			}

			//Break point
			resultsManager.breakPoint();
		}
	}

	/**
	 * Rejects a deletion set that shares a name with a constrained reaction. For example,
	 * constraints on {A, B} with deletions {B, C} throw with {B}, while disjoint sets pass
	 * silently.
	 */
	public static void checkForConflict(FluxConstraints fc, Set<String> deletionNames)
	{
		Set<String> rxnNames = (Set) fc.getFluxConstraints().keySet();
		var commonElements = Util.getCommonElements(rxnNames, deletionNames);

		if (!commonElements.isEmpty())
			throw new ConflictingInputException(commonElements);
	}
}
