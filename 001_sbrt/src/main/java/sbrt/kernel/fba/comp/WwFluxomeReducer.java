/*
 * Finds the internal reactions of a fluxome that can carry unbounded flux once every exchange
 * reaction is fixed at zero, and returns a sub-fluxome of just those reactions. makeFluxome keeps
 * the input in a field for the call. getFluxMaxima then builds an optimizer and an interval
 * computer over it, and setConstraints configures that computer. getUnboundedFluxome filters the
 * resulting maxima. Because the fluxome lives in a field, overlapping calls on one instance would
 * share it.
 */
package sbrt.kernel.fba.comp;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.IrrevRxnFluxomeV1;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.optimization.ProgramSolver;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

/**
 * Reduces a fluxome to the internal reactions whose maximum flux is
 * unbounded when all exchange reactions are switched off.
 */
public class WwFluxomeReducer implements FluxomeReducer<IrrevRxnFluxome> {
	
	private PercentProgressMonitor progress;
	private final ProgramSolver<Object, Object> programSolver;
	private IrrevRxnFluxome fluxome;
	
	public WwFluxomeReducer(ProgramSolver<Object, Object> solver) {
		Util.nullCheck(solver);
		this.programSolver = solver;
		this.progress = new PercentProgressMonitor();
	}

	public ProgressMonitor getProgress() {
		return progress.asUnmodifiable();
	}

	public IrrevRxnFluxome makeFluxome(IrrevRxnFluxome fluxome) {
		this.fluxome = fluxome;
		progress.start();
		IrrevRxnFluxome sub;
		try {
			progress.resetCount();
			progress.setTotal(fluxome.internalRxns() + 1);
			Map<String, Double> maxima = getFluxMaxima();
			sub = getUnboundedFluxome(maxima);
		} finally {
			progress.stop();
		}
		progress.complete();
		this.fluxome = null;
		return sub;
	}

	private Map<String, Double> getFluxMaxima() {
		FbaOptimizer<IrrevRxnFluxome> optComputer = 
			new FbaOptimizer<IrrevRxnFluxome>(fluxome, programSolver);
		ReverseRxnIntervalComp<IrrevRxnFluxome> rangeComputer = 
			new ReverseRxnIntervalComp<IrrevRxnFluxome>(optComputer, 1e-5);
		setConstraints(rangeComputer);
		Set<String> rxns = fluxome.getInternalRxnNames();
		return rangeComputer.getFluxMaxima(rxns, progress);
	}

	/**
	 * Lets internal reactions run from zero to infinity, lifts every expression constraint to the
	 * whole real line, and closes each exchange reaction to zero, so any unbounded maximum can
	 * only come from an internal cycle.
	 */
	private void setConstraints(FluxIntervalComputer<IrrevRxnFluxome> computer) {
		Interval on = new Interval(0.0, Double.POSITIVE_INFINITY);
		Set<String> internalRxns = computer.getFluxome().getInternalRxnNames();
		for(String rxnName : internalRxns) computer.setFluxConstraint(rxnName, on);
		on = 
			new Interval(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		Set<? extends MathExpr<String>> expressions =
			computer.getRxnExprConstraints().keySet();
		for(MathExpr<String> expr : expressions) {
			computer.setRxnExprConstraint(expr, on);
		}
		Interval off = new Interval(0.0, 0.0);
		Set<String> exchangeRxns = computer.getFluxome().getExchangeRxnNames();
		for(String rxnName : exchangeRxns) computer.setFluxConstraint(rxnName, off);
	}

	private IrrevRxnFluxome getUnboundedFluxome(Map<String, Double> maxima) {
		Set<String> rxns = new TreeSet<String>();
		for(Map.Entry<String, Double> e : maxima.entrySet()) {
			// Only infinite maxima qualify: a finite maximum such as 1e9 is dropped, however large
			// it is.
			if(e.getValue().isInfinite()) rxns.add(e.getKey());
		}
		return IrrevRxnFluxomeV1.make(rxns, fluxome);
	}

}
