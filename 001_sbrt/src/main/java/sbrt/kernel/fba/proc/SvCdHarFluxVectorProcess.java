/*
 * Runs a constrained hit-and-run flux computer over pairs taken in step from an interval source
 * and an initial flux vector source, sending every result to a results manager. For each pair the
 * interval is applied to the shared computer through the inherited setConstraints, the computer is
 * seeded and run a fixed number of times, and the interval is then restored. Both sources and the
 * iteration count must be set before run, which also starts and stops the progress monitor.
 */
package sbrt.kernel.fba.proc;

import java.util.Iterator;
import java.util.Map;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.CdHarFluxComp;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

/**
 *
 * Collects points from a sequence of flux intervals using a sequence of supplied initial flux vectors
 * and a ConstrainedHitAndRunFluxComputer.
 * 
 *
 */
public final class SvCdHarFluxVectorProcess<F extends Fluxome> extends AbstractCvFbaOptProcess<F, CdHarFluxComp<F>.Results> implements MonitoredProcess<CdHarFluxComp<F>.Results> {
	private final CdHarFluxComp<F> computer;
	private final DiscreteProgressMonitor progress;
	private int iterations;
	private Iterable<FluxConstraints> intervalSource;
	private Iterable<Map<String, Double>> fluxVectorSource;

	public SvCdHarFluxVectorProcess(CdHarFluxComp<F> computer) {
		Util.nullCheck(computer);
		
		this.computer = computer;
		this.progress = new DiscreteProgressMonitor();
		
		// Minus one marks the count as unset; checkState rejects any negative value, so run fails
		// until setIterations is called.
		iterations = -1;
	}
	
	/**
	 * Zero is accepted: each pair is then still applied, counted and followed by a breakPoint, but
	 * yields no results.
	 */
	public void setIterations(int iterations) {
		if (iterations < 0) {
			throw new IllegalArgumentException("iterations is less than 0: "
			                                   + iterations);
		}
		this.iterations = iterations;
	}
	
	public F getFluxome() {
		return computer.getFluxome();
	}
	
	/**
	 * Hands out the asUnmodifiable view rather than the monitor that run drives.
	 */
	public ProgressMonitor getProgress() {
		return progress.asUnmodifiable();
	}
	
	public void setIntervalSource(Iterable<FluxConstraints> intervalSource) {
		Util.nullCheck(intervalSource);
		this.intervalSource = intervalSource;
	}
	
	public void setFluxVectorSource(Iterable<Map<String, Double>> fluxVectorSource) {
		Util.nullCheck(fluxVectorSource);
		this.fluxVectorSource = fluxVectorSource;
	}
	
	private void checkState() {
		if (intervalSource == null) {
			throw new IllegalStateException("No flux interval source was provided.");
		}
		if (fluxVectorSource == null) {
			throw new IllegalStateException("No flux vector source was provided.");
		}
		if (iterations < 0) {
			throw new IllegalStateException("The number of iterations was never set.");
		}
	}
	
	/**
	 * Resets the count so progress reflects only this run; on a RuntimeException the monitor is
	 * stopped if still running and the exception is rethrown.
	 */
	public void run(ResultsManager<CdHarFluxComp<F>.Results> resultsManager) {
		checkState();
		
		try {
			progress.resetCount();
			progress.start();
			
			runProcess(resultsManager);
			
			progress.stop();
		}
		catch (RuntimeException re) {
			if (!progress.stopped()) {
				progress.stop();
			}
			throw re;
		}
	}
	
	private void runProcess(ResultsManager<CdHarFluxComp<F>.Results> resultsManager) {
		Iterator<FluxConstraints> i = intervalSource.iterator();
		Iterator<Map<String, Double>> j = fluxVectorSource.iterator();
		// Sources are consumed in lockstep and the loop ends when either runs out, so with 3
		// intervals and 2 vectors only the first 2 intervals are used.
		while ((i.hasNext()) && (j.hasNext())) {
			FluxConstraints constraints = i.next();
			// Applied before the try, so restoreConstraints runs only once setConstraints has
			// returned.
			setConstraints(constraints, computer);
			try {
				// Fetched inside the try so a failing vector source still leads to the constraints
				// being restored.
				Map<String, Double> initialFluxVector = j.next();
				computer.setInitialFluxVector(initialFluxVector);
				
				// With iterations 5 and two pairs, addData receives 10 results, five per pair.
				for (int k=0; k<iterations; ++k) {
					CdHarFluxComp<F>.Results results = computer.run();
					resultsManager.addData(results);
				}
			}
			finally {
				// Undone after each interval's runs, even if one throws, so the next pair starts
				// from restored constraints.
				restoreConstraints(constraints, computer);
			}
			
			// Counts pairs, not individual runs, and is reached only after the constraints are
			// restored.
			progress.increment();
			
			// Marks the boundary between pairs' result groups; the AbstractResultsManager default
			// ignores it.
			resultsManager.breakPoint();
		}
	}
}
