package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.optimization.ProgramSolverStatus;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;

/**
 * Computes flux ranges for the reactions in the fluxome with the help of flux caps.
 * Each reaction in the flux cap map that has no finite upper bound is maximized. If that
 * maximum is unbounded, each of its flux caps (linear combinations of reactions) is in turn
 * fixed at its minimum and the reaction is maximized again; the largest of these maxima is
 * imposed as the reaction's upper bound. The minima and maxima of the requested reactions
 * are then computed, and the original flux constraints restored.
 */
public class MsFluxIntervalComputer<F extends IrrevRxnFluxome> extends AbstractFluxIntervalComputer<F> {

	/**The progress monitor for this computer. */
	private final PercentProgressMonitor progress;

	/**A map connecting the capped reactions and their respective flux caps. */
	private final Map<String, Set<LinearComb<String>>> allFluxCaps;

	/**
	 * Constructs a new MsFluxIntervalComputer.
	 * @param computer the optimizer that will be used to make this computation
	 * @param fluxCaps a map connecting the reactions whose ranges are to be capped and their flux caps
	 */
	public MsFluxIntervalComputer(FbaOptimizer<F> computer, Map<String, Set<LinearComb<String>>> fluxCaps) {
		this(computer, fluxCaps, ZERO_CUTOFF);
	}

	/**
	 * The caps map is copied, so later changes to the caller's map do not affect this computer.
	 * The copy keeps the caller's order.
	 */
	public MsFluxIntervalComputer(FbaOptimizer<F> computer, Map<String, Set<LinearComb<String>>> fluxCaps,
			double zeroCutoff) {
		super(computer, zeroCutoff);
		int size = fluxCaps.size()+1;
		allFluxCaps = new LinkedHashMap<String, Set<LinearComb<String>>>(size, 1.0f);
		allFluxCaps.putAll(fluxCaps);
		this.progress = new PercentProgressMonitor();
	}

	public ProgressMonitor getProgress() {
		return progress.asUnmodifiable();
	}

	public Map<String, Interval> getIntervals() {
		Set<String> allRxns = getFluxome().getRxnNames();
		return getIntervals(allRxns);
	}

	public Map<String, Interval> getIntervals(Collection<String> rxnNames) {
		try {
			//progress started
			progress.start();
			progress.resetCount();
			//progress total
			int total = allFluxCaps.size()+2*rxnNames.size()+1;
			progress.setTotal(total);
			Map<String, Interval> intervals = computeIntervals(rxnNames);
			//progress completed
			progress.complete();
			progress.stop();
			return intervals;
		} catch (RuntimeException e) {
			if (!progress.stopped()) {
				progress.stop();
			}
			throw e;
		}
	}

	private Map<String, Interval> computeIntervals(Collection<String> rxnNames) {
		// Snapshot the constraints before setUpperBounds changes them. The caps must be imposed
		// before the minima and maxima are taken. The snapshot is restored once both are computed,
		// or when computing fails.
		Map<String, Interval> originalFluxConstraints = getFluxConstraints();
		try {
			Map<String, Double> largestMaxima = getMaximaWithFluxCaps();
			setUpperBounds(largestMaxima);
			Map<String, Double> minima = getMinimumFluxes(rxnNames);
			Map<String, Double> maxima = getMaximumFluxes(rxnNames);
			return getIntervals(minima, maxima);
		} finally {
			setFluxConstraints(originalFluxConstraints);
		}
	}

	/**Compute minima for the reactions in the collection.
	 */
    private Map<String, Double> getMinimumFluxes(Collection<String> rxnNames) {
    	int size = rxnNames.size()+1;
		Map<String, Double> minima = new LinkedHashMap<String, Double>(size, 1.0f);
		for (String rxn : rxnNames) {
			double min = getBoundedMin(rxn);
			minima.put(rxn, min);
			progress.increment();
		}
		return minima;
	}

    /**Compute maxima for the reactions in the collection; exchanges are maximized without bounding.
     */
	private Map<String, Double> getMaximumFluxes(Collection<String> rxnNames) {
    	int size = rxnNames.size()+1;
		Map<String, Double> maxima = new LinkedHashMap<String, Double>(size, 1.0f);
		// Exchange reactions use the plain maximum instead of the bounded one, so their maxima may
		// be infinite.
		Set<String> exchRxnNames = getFluxome().getExchangeRxnNames();
		for (String rxn : rxnNames) {
			double max = Double.NaN;
			if (exchRxnNames.contains(rxn)) {
				max = getMaximum(rxn);
			} else {
				max = getBoundedMax(rxn);
			}
			maxima.put(rxn, max);
			progress.increment();
		}
		return maxima;
	}

	/**
	 * Imposes a new upper limit for each reaction maxima, but the same lower bound.
	 * @param computedMaxima maxima for each capped reaction
	 */
	private void setUpperBounds(Map<String, Double> computedMaxima) {
		for (Map.Entry<String, Double> e : computedMaxima.entrySet()) {
			String rxn = e.getKey();
			Double max = e.getValue();
			Interval current = getFluxConstraint(rxn);
			// Only the upper bound changes; the current lower bound is kept.
			double min = current.getLower();
			Interval bound = getInterval(rxn, current, min, max);
			setFluxConstraint(rxn, bound);
		}
	}

	/**
	 * Maximizes each capped reaction that has no finite upper bound yet.
	 * @return a map whose keys are the capped reactions without a finite upper bound and whose values are their computed maxima
	 */
	private Map<String, Double> getMaximaWithFluxCaps() {
		int size = allFluxCaps.size()+1;
		Map<String, Double> maxima = new LinkedHashMap<String, Double>(size, 1.0f);
		for (String rxn : allFluxCaps.keySet()) {
			Interval current = getFluxConstraint(rxn);
			// Still counts a progress step, so the count matches the total set in getIntervals.
			if (!Double.isInfinite(current.getUpper())) {
				//an upper bound is already imposed
				progress.increment();
				continue;
			}
			double max = getLargestFlux(rxn);
			maxima.put(rxn, max);
			progress.increment();
		}
		return maxima;
	}

	/**
	 * Returns the maximum of the reaction if it is finite; otherwise fixes each flux cap
	 * of the reaction at its minimum, one at a time, and returns the largest of the maxima found.
	 */
	private double getLargestFlux(String reactionName) {
		// A finite maximum means the caps are not needed for this reaction.
		double max = getMaximum(reactionName);
		if (!Double.isInfinite(max)) {
			return max;
		}
		Set<? extends LinearComb<String>> fluxCaps = allFluxCaps.get(reactionName);
		// With an empty cap set this value is returned, and it then becomes the reaction's upper
		// bound.
		double largestMaximum = Double.NEGATIVE_INFINITY;
		for (LinearComb<String> cap : fluxCaps) {
			// Save the cap's own constraint so it can be restored after its trial. This way caps
			// are tried one at a time, never jointly.
			Interval orig = getRxnExprConstraint(cap);
			try {
				double min = getMinimum(cap);
				// A zero-width interval fixes the cap at its minimum.
				Interval c = new Interval(min, min);
				max = getMaximumWithFluxCap(reactionName, cap, c);
				// The reaction is still unbounded even with this cap fixed, so the cap does not bound
				// it.
				if(Double.isInfinite(max)) {
					throw new FluxCapException(cap, reactionName);
				}
				if (max > largestMaximum) {
					largestMaximum = max;
				}
			} finally {
				setRxnExprConstraint(cap, orig);
			}
		}
		return largestMaximum;
	}

	/**
	 * Get the maximum of the reaction with the flux cap constrained to the given bounds.
	 * If the problem is infeasible, the bounds are widened by a small tolerance and the
	 * computation repeated, until the width of the bounds exceeds the zero cutoff.
	 */
	private double getMaximumWithFluxCap(String rxn, LinearComb<String> fluxCap, Interval fluxCapBounds) {
		// The bounds must stay within the zero cutoff. Each retry widens them by twice the
		// tolerance. With the default cutoff 1e-9 and a zero-width start, widths 0, 5e-10 and
		// about 1e-9 are tried. The next widening then fails with FluxRangeException.
		double bounds = fluxCapBounds.getUpper()-fluxCapBounds.getLower();
		double cutoff = getZeroCutoff();
		if (Double.compare(bounds, cutoff) > 0) {
			String s = "The range of "+fluxCapBounds+" for the flux cap "+fluxCap
				+" exceeds the zero cutoff "+cutoff;
			throw new FluxRangeException(cutoff, fluxCap, s);
		}
		double tolerance = 2.5e-10;
		setRxnExprConstraint(fluxCap, fluxCapBounds);
		double max = Double.NaN;
		 try {
			max = getMaximum(rxn);
			return max;
		} catch (FbaOptException e) {
			// Only infeasibility is retried. Any other solver status is rethrown.
			if (e.getStatus() == ProgramSolverStatus.INFEASIBLE) {
				//widen the flux cap by the tolerance and retry:
				double lower = fluxCapBounds.getLower()-tolerance;
				double upper = fluxCapBounds.getUpper()+tolerance;
				Interval c = new Interval(lower, upper);
				return getMaximumWithFluxCap(rxn, fluxCap, c);
		 	} else {
		 		throw e;
		 	}
		}
	}
}
