/*
 * Runs an initial point computer once for each constraint set from a source, passing each result
 * to a results manager. Every set is applied to the shared computer through the inherited
 * setConstraints and restored afterwards even if the run throws. setIntervalSource must be called
 * before run, which starts the progress monitor, stops it at the end or on a RuntimeException, and
 * advances it once per set.
 */
package sbrt.kernel.fba.proc;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.InitialPointComputer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

public final class SvInitialPointProcess<F extends Fluxome> extends
		AbstractCvFbaOptProcess<F, InitialPointComputer<F>.Results> implements
		MonitoredProcess<InitialPointComputer<F>.Results> {
	private final DiscreteProgressMonitor progress;
	private final InitialPointComputer<F> computer;
	/**
	 * Stays null until setIntervalSource is called, which checkState reports on run.
	 */
	private Iterable<FluxConstraints> constraintSource;
	
	public SvInitialPointProcess(InitialPointComputer<F> computer) {
		Util.nullCheck(computer);
		
		this.computer = computer;
		progress = new DiscreteProgressMonitor();
	}
	
	public F getFluxome() {
		return computer.getFluxome();
	}
	
	public void setIntervalSource(Iterable<FluxConstraints> intervalSource) {
		Util.nullCheck(intervalSource);
		this.constraintSource = intervalSource;
	}
	
	public ProgressMonitor getProgress() {
		return progress.asUnmodifiable();
	}
	
	private void checkState() {
		if (constraintSource == null) {
			throw new IllegalArgumentException("No constraint source was provided.");
		}
	}
	
	public void run(ResultsManager<InitialPointComputer<F>.Results> rm) {
		checkState();
		
		try {
			progress.resetCount();
			progress.start();
			
			runProcess(rm);
			
			progress.stop();
		}
		catch (RuntimeException re) {
			if (!progress.stopped()) {
				progress.stop();
			}
			throw re;
		}
	}
	
	private void runProcess(ResultsManager<InitialPointComputer<F>.Results> resultsManager) {
		// An empty source yields no results; the monitor is just started and stopped.
		for (FluxConstraints constraints: constraintSource) {
			setConstraints(constraints, computer);
			try {
				InitialPointComputer<F>.Results results = computer.run();
				resultsManager.addData(results);
			}
			finally {
				restoreConstraints(constraints, computer);
			}
			// Reached only after a run and its restore have succeeded, so after a failure the
			// count shows the sets fully processed.
			progress.increment();
		}
	}	
}
