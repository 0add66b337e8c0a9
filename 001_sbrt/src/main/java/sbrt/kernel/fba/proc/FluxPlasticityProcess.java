/*
 * Classifies reactions by their flux intervals. For each name-to-interval map from a source, a
 * FluxIntervalAnalyzer uses the zero cutoff to count plastic and rigid intervals and to collect
 * the always, potentially and never active reaction names, and one Results is stored per map. The
 * source and the cutoff must be set before run. The cutoff starts at positive infinity as an unset
 * marker, which setZeroCutoff cannot produce. Progress advances once per map.
 */
package sbrt.kernel.fba.proc;

import java.util.Map;
import java.util.Set;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.analysis.FluxIntervalAnalyzer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.Interval;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.kernel.utilities.Util;

public final class FluxPlasticityProcess<F extends Fluxome>
extends FbaProcess<F, FluxPlasticityProcess.Results>
implements MonitoredProcess<FluxPlasticityProcess.Results> 
{
	private final F fluxome;
	private final DiscreteProgressMonitor progress;

	private Iterable<Map<String, Interval>> intervalSource;
	private double zeroCutoff;
	
	public FluxPlasticityProcess(F fluxome)
	{
		Util.nullCheck(fluxome);
		this.fluxome = fluxome;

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

	public void setFluxIntervalSource(Iterable<Map<String, Interval>> intervalSource)
	{
		Util.nullCheck(intervalSource);
		this.intervalSource = intervalSource;
	}

	public void setZeroCutoff(double zeroCutoff)
	{
		// Takes any finite value of zero or more. Infinity and NaN are refused, so checkState can
		// treat infinity as unset.
		if (Double.isInfinite(zeroCutoff) || Double.isNaN(zeroCutoff) || zeroCutoff < 0)
		{
			var s = "Invalid zero cutoff: " + zeroCutoff;
			throw new IllegalArgumentException(s);
		}

		this.zeroCutoff = zeroCutoff;
	}

	private void checkState()
	{
		if (intervalSource == null)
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
		Util.nullCheck(resultsManager);

		// The monitor is started before the try, so the finally always pairs the start with a
		// stop, even when the source or the analyzer throws. The count is reset on each run, so it
		// reflects only the current source.
		progress.start();
		try
		{
			progress.resetCount();

			for (var i = intervalSource.iterator(); i.hasNext();)
			{
				var vector = i.next();
				var results = computeResults(vector);
					
				resultsManager.addData(results);
				progress.increment();
			}
		}
		finally
		{
			progress.stop();
		}
	}

	private Results computeResults(Map<String, Interval> vector)
	{
		// A new analyzer is created for each map, and all five calls read the same map and cutoff.
		var fia = new FluxIntervalAnalyzer();

		int plastic = fia.rangesGreaterThanZero(vector, zeroCutoff);
		int rigid = fia.rangesEqualZero(vector, zeroCutoff);

		var alwaysActive = fia.getAlwaysActive(vector, zeroCutoff);
		var conditionallyActive = fia.getPotentiallyActive(vector, zeroCutoff);
		var neverActive = fia.getNeverActive(vector, zeroCutoff);

		return new Results(plastic, rigid, alwaysActive, conditionallyActive, neverActive);
	}

	/**
	 * Summary for one interval map: two counts plus three name sets held in UnmodifiableSet
	 * wrappers. The three active-count accessors return the sizes of those sets.
	 */
	public static class Results
	{
		private final int plastic;
		private final int rigid;

		private final UnmodifiableSet<String> alwaysActive;
		private final UnmodifiableSet<String> potentiallyActive;
		private final UnmodifiableSet<String> neverActive;

		private Results(int plastic, int rigid, Set<String> alwaysActive, 
				Set<String> conditionallyActive, Set<String> neverActive)
		{
			this.plastic = plastic;
			this.rigid = rigid;

			this.alwaysActive = new UnmodifiableSet<>(alwaysActive);
			this.potentiallyActive = new UnmodifiableSet<>(conditionallyActive);
			this.neverActive = new UnmodifiableSet<>(neverActive);
		}

		public int plastic()
		{
			return plastic;
		}

		public int rigid()
		{
			return rigid;
		}

		public int alwaysActive()
		{
			return alwaysActive.size();
		}

		public int potentiallyActive()
		{
			return potentiallyActive.size();
		}

		public int neverActive()
		{
			return neverActive.size();
		}
		
		public UnmodifiableSet<String> getAlwaysActive()
		{
			return alwaysActive;
		}
		
		/**
		 * Returns the set built from the analyzer's potentially active names, the same set that
		 * potentiallyActive() counts.
		 */
		public UnmodifiableSet<String> getPotActive()
		{
			return potentiallyActive;
		}
		
		public UnmodifiableSet<String> getNeverActive()
		{
			return neverActive;
		}
	}
}
