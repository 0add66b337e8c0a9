/*
 * Counts, for each flux vector from a source, how many fluxes are active (strictly outside the
 * range from minus the zero cutoff to plus it) and how many are inactive, and stores one Results
 * per vector. The vector source and the cutoff must be set before run. The cutoff starts at
 * positive infinity to mark it unset, a value setZeroCutoff never accepts. Progress advances once
 * per vector.
 */
package sbrt.kernel.fba.proc;

import java.util.LinkedHashMap;
import java.util.Map;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

public final class FluxActivityProcess<F extends Fluxome> extends FbaProcess<F, FluxActivityProcess.Results>
implements MonitoredProcess<FluxActivityProcess.Results> 
{
	private static final Integer ZERO = 0;

	private final F fluxome;
	private final DiscreteProgressMonitor progress;
	private final Map<String, Integer> fluxActivities;

	private Iterable<Map<String, Double>> vectorSource;
	private double zeroCutoff;

	public FluxActivityProcess(F fluxome)
	{
		Util.nullCheck(fluxome);
		this.fluxome = fluxome;

		int n = fluxome.rxns();
		var rxns = fluxome.getRxnNames();

		// Holds one count per reaction name in the fluxome's name order. It is sized n + 1 with
		// load factor 1 so the n entries fit without a resize, and it is set to zero here and
		// again at the start of each run.
		fluxActivities = new LinkedHashMap<>(n + 1, 1f);
		for (String rxnName : rxns)
			fluxActivities.put(rxnName, ZERO);

		progress = new DiscreteProgressMonitor();
		zeroCutoff = Double.POSITIVE_INFINITY;
	}

	@Override
	public F getFluxome() 
	{
		return fluxome;
	}

	public ProgressMonitor getProgress() 
	{
		return progress;
	}

	public void setFluxVectorSource(Iterable<Map<String, Double>> vectorSource)
	{
		Util.nullCheck(vectorSource);
		this.vectorSource = vectorSource;
	}

	public void setZeroCutoff(double zeroCutoff)
	{
		// Accepts any finite value of zero or more, including zero. Infinity stays reserved as the
		// unset marker that checkState tests for.
		if (Double.isInfinite(zeroCutoff) || Double.isNaN(zeroCutoff) || zeroCutoff < 0)
		{
			var s = "Invalid zero cutoff: " + zeroCutoff;
			throw new IllegalArgumentException(s);
		}

		this.zeroCutoff = zeroCutoff;
	}

	private void checkState()
	{
		if (vectorSource == null)
		{
			var s = "No flux vector source was provided.";
			throw new IllegalStateException(s);
		}

		if (Double.isInfinite(zeroCutoff))
		{
			var s = "No numerical tolerance was provided.";
			throw new IllegalStateException(s);
		}
	}

	public void run(ResultsManager<Results> resultsManager)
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
			if (!progress.stopped())
				progress.stop();

			throw e;
		}
	}

	private void runProcess(ResultsManager<Results> resultsManager)
	{
		initializeCounts();

		// Each vector is processed and stored before the next is drawn, so results reach the
		// manager one at a time.
		for (var i = vectorSource.iterator(); i.hasNext();)
		{
			var vector = i.next();
			var results = computeResults(vector);

			resultsManager.addData(results);
			progress.increment();
		}
	}

	private void initializeCounts()
	{
		for (var e : fluxActivities.entrySet())
			e.setValue(ZERO);
	}

	private Results computeResults(Map<String, Double> vector)
	{
		int inactive = 0;
		int active = 0;

		for (var flux : vector.values())
		{
			// Boundary values count as inactive. With a cutoff of 0.01, the fluxes -0.02 and 0.5
			// are active, while -0.01, 0 and 0.01 are inactive. Double.compare orders a NaN flux
			// above every number, so NaN counts as active.
			boolean lessThanZero = Double.compare(flux, -1 * zeroCutoff) < 0;
			boolean greaterThanZero = Double.compare(flux, zeroCutoff) > 0;

			if (lessThanZero || greaterThanZero)
			{
				active++;
				continue;
			}

			inactive++;
		}

		return new Results(active, inactive);
	}

	public static class Results
	{
		private final int active;
		private final int inactive;

		private Results(int active, int inactive)
		{
			this.active = active;
			this.inactive = inactive;
		}

		public int active()
		{
			return active;
		}

		public int inactive()
		{
			return inactive;
		}
	}
}
