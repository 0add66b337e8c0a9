package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.UnboundedVariableException;
import sbrt.kernel.utilities.Util;

/**
 * Implements a method for choosing an initial point in the interior of the feasible set
 * of a flux space, given an implied stoichiometry matrix and flux constraints vector.
 *
 * The algorithm uses one auxilliary variable p for each reaction r in the network whose
 * flux range is above the zero cutoff. The objective minimized is the sum of these
 * p variables. Each reaction is connected to its respective p variable by eight planes
 * with slopes that implement the following u-shaped schedule of flux->p values:
 * <pre>
 * 		pIntercept (lower bound)
 * 		1    (0.001 of the range)
 * 		0.5  (0.01 of the range)
 * 		0.1  (0.05 of the range)
 * 		0    (midpoint)
 * 		0.1  (0.95 of the range)
 * 		0.5  (0.99 of the range)
 * 		1    (0.999 of the range)
 * 		pIntercept (upper bound)
 * </pre>
 * The purpose of the "U" shapes described by the planes is to aid in keeping the reaction
 * variables from going to the relative extremes of their flux ranges.
 */
public class InitialPointComputer<F extends Fluxome> implements FluxCvComputer<F> {

	/**
	 * Flux ranges no wider than this get no p variable and no planes. This is an instance field,
	 * not static.
	 */
	public final double DEFAULT_ZERO_CUTOFF = 1e-9;

	private final FbaOptimizer<F> computer;

	/**A bijective map between reactions in the fluxome and p variables.*/
	private final Map<String, Object> pVars;
	/**The value assigned to the pr variables for the planes where vr is at its min and max positions. */
	private double pIntercept;
	/**The cutoff below which flux ranges will be considered fixed. */
	private double zeroCutoff;

	/**
	 * One fresh Object per reaction serves as that reaction's p column key. Object identity keeps
	 * p columns apart from the String reaction-name columns. Only reactions present at
	 * construction get a p variable.
	 */
	public InitialPointComputer(FbaOptimizer<F> computer) {
		Util.nullCheck(computer);
		this.computer = computer;
		F fluxome = computer.getFluxome();
		Set<String> rxnNames = fluxome.getRxnNames();
		int size = rxnNames.size() + 1;
		pVars = new LinkedHashMap<String, Object>(size, 1.0f);
		for (String rxn : rxnNames) {
			pVars.put(rxn, new Object());
		}
		// This is the p value at the flux bounds. Being so large, it makes the outer planes
		// near-vertical walls at both ends of the range.
		pIntercept = 1e15;
		zeroCutoff = DEFAULT_ZERO_CUTOFF;
	}

	/**
	 * Get the fluxome designated for this computation.
	 * @return the fluxome designated for this computation
	 */
	public F getFluxome() {
		return computer.getFluxome();
	}

	/**
	 * Get the value assigned to the pr variables for the planes where vr is at its min and max positions.
	 * @return the value assigned to the pr variables for the planes where vr is at its min and max positions
	 */
	public double getPIntercept() {
		return pIntercept;
	}
	public double getZeroCutoff() {
		return zeroCutoff;
	}
	public void setPIntercept(double pIntercept) {
		// Values of 10 or more keep plane1 steeper than plane2, so the eight planes stay convex.
		// In units of range, plane2's slope is -0.5/0.009, about -55.6. Plane1's slope is
		// (1-P)/0.001, which is only steeper when P exceeds about 1.056. Infinite or NaN values
		// would make the slopes non-finite.
		if (pIntercept < 10.0 || Double.isInfinite(pIntercept) || Double.isNaN(pIntercept)) {
			String s = "Invalid pIntercept: " + pIntercept;
			throw new IllegalArgumentException(s);
		}
		this.pIntercept = pIntercept;
	}
	public void setZeroCutoff(double zeroCutoff) {
		// Zero is allowed. NaN must be rejected because every comparison with NaN is false, so the
		// range test in addEightPlanes would never skip a reaction.
		if (zeroCutoff < 0.0 || Double.isInfinite(zeroCutoff) || Double.isNaN(zeroCutoff)) {
			String s = "Invalid zeroCutoff: " + zeroCutoff;
			throw new IllegalArgumentException(s);
		}
		this.zeroCutoff = zeroCutoff;
	}

	/**
	 * Computes a positioning of reactions in the fluxome that stays within
	 * flux constraints, by minimizing the sum of the p variables over all possible fluxes.
	 * @return the results of the minimization
	 */
	public Results run() {
		// The planes must be in place before minimizing. The number of objective terms equals the
		// number of p variables that actually got planes.
		LinearComb<Object> objective = setPositioningSpace();
		FbaOptimizer<F>.Results results = computer.getMin(objective);
		double pMin = results.getObjectiveValue();
		Map<?, Double> solutionVector = results.getSolutionVector();
		return new Results(objective.terms(), pMin, solutionVector);
	}

	private LinearComb<Object> setPositioningSpace() {
		// Resets the matrix before this run's planes are added. Every call creates new plane row
		// keys.
		computer.restoreMatrixElements();
		Set<String> allRxnNames = getFluxome().getRxnNames();
		for (String rxn : allRxnNames) {
			// This reads each reaction's current flux constraint. Every bound must be finite, or
			// UnboundedVariableException is thrown.
			Interval fluxBounds = getFluxConstraint(rxn);
			addEightPlanes(rxn, fluxBounds);
		}
		//objective: the sum of all p variables that were added as columns
		List<LinearComb.Term<Object>> terms = new LinkedList<LinearComb.Term<Object>>();
		// Column variables minus the reaction names leaves only the p variables used by some
		// plane. Reactions skipped for a narrow range therefore add nothing to the objective.
		Set<?> usedPVars = computer.getColumnVariables();
		usedPVars.removeAll(allRxnNames);
		for (Object pVar : usedPVars) {
			terms.add(new HashLinearComb.Term(pVar));
		}
		return new HashLinearComb<Object>(terms, 0.0, 0.0);
	}

	/**
	 * Each plane row reads p - slope*v >= b, i.e. p lies on or above the line through one schedule
	 * point. Minimizing p drives it down to the highest of the eight lines. Because the slopes
	 * increase from plane1 to plane8, that is the U-shaped schedule. Example with bounds [0, 100]
	 * and pIntercept 1e15: plane4 has slope -0.1/45 ≈ -0.00222 and b = 0.111. At v = 50 it gives p
	 * >= 0.
	 */
	private void addEightPlanes(String reactionName, Interval bounds) {
		double lowerFlux = bounds.getLower();
		double upperFlux = bounds.getUpper();
		// With an infinite bound, fluxRange and every run would be infinite, and the slopes and
		// intercepts meaningless.
		if (Double.isInfinite(lowerFlux) || Double.isInfinite(upperFlux)) {
			throw new UnboundedVariableException(reactionName);
		}
		double fluxRange = upperFlux - lowerFlux;
		// A fixed range (zero width, even with a zero cutoff) gets no p variable. This also
		// avoids dividing the rises by zero or near-zero runs.
		if (fluxRange <= zeroCutoff) {
			return;
		}
		Object pVar = pVars.get(reactionName);
		//The 8 planes, one for each zone of the flux interval
		Object plane1 = new Object();
		Object plane2 = new Object();
		Object plane3 = new Object();
		Object plane4 = new Object();
		Object plane5 = new Object();
		Object plane6 = new Object();
		Object plane7 = new Object();
		Object plane8 = new Object();
		//p values at the schedule points
		double y0 = pIntercept;
		double y1 = 1;
		double y2 = 0.5;
		double y3 = 0.1;
		double y4 = 0;
		double y5 = 0.1;
		double y6 = 0.5;
		double y7 = 1;
		double y8 = pIntercept;
		//p interval rises
		double p1Rise = y1-y0;
		double p2Rise = y2-y1;
		double p3Rise = y3-y2;
		double p4Rise = y4-y3;
		double p5Rise = y5-y4;
		double p6Rise = y6-y5;
		double p7Rise = y7-y6;
		double p8Rise = y8-y7;
		//flux schedule around the interval, as fractions of the flux range
		double x0 = 0;
		double x1 = .001;
		double x2 = .01;
		double x3 = .05;
		double x4 = .5;
		double x5 = .95;
		double x6 = .99;
		double x7 = .999;
		double x8 = 1;
		//p interval runs
		double p1Run = (x1-x0)*fluxRange;
		double p2Run = (x2-x1)*fluxRange;
		double p3Run = (x3-x2)*fluxRange;
		double p4Run = (x4-x3)*fluxRange;
		double p5Run = (x5-x4)*fluxRange;
		double p6Run = (x6-x5)*fluxRange;
		double p7Run = (x7-x6)*fluxRange;
		double p8Run = (x8-x7)*fluxRange;
		//p interval slopes as d_(y)/d_(x)
		double p1Slope = p1Rise/p1Run;
		double p2Slope = p2Rise/p2Run;
		double p3Slope = p3Rise/p3Run;
		double p4Slope = p4Rise/p4Run;
		double p5Slope = p5Rise/p5Run;
		double p6Slope = p6Rise/p6Run;
		double p7Slope = p7Rise/p7Run;
		double p8Slope = p8Rise/p8Run;
		//set the slopes onto the reaction flux variables in the planes:
		computer.setMatrixElement(plane1, reactionName, -1.0*p1Slope);
		computer.setMatrixElement(plane2, reactionName, -1.0*p2Slope);
		computer.setMatrixElement(plane3, reactionName, -1.0*p3Slope);
		computer.setMatrixElement(plane4, reactionName, -1.0*p4Slope);
		computer.setMatrixElement(plane5, reactionName, -1.0*p5Slope);
		computer.setMatrixElement(plane6, reactionName, -1.0*p6Slope);
		computer.setMatrixElement(plane7, reactionName, -1.0*p7Slope);
		computer.setMatrixElement(plane8, reactionName, -1.0*p8Slope);
		//set the p variable on these planes
		computer.setMatrixElement(plane1, pVar, 1.0);
		computer.setMatrixElement(plane2, pVar, 1.0);
		computer.setMatrixElement(plane3, pVar, 1.0);
		computer.setMatrixElement(plane4, pVar, 1.0);
		computer.setMatrixElement(plane5, pVar, 1.0);
		computer.setMatrixElement(plane6, pVar, 1.0);
		computer.setMatrixElement(plane7, pVar, 1.0);
		computer.setMatrixElement(plane8, pVar, 1.0);
		//set the intercepts of the lines using a known point:
		double p1b = y1-p1Slope*(lowerFlux+x1*fluxRange);
		double p2b = y2-p2Slope*(lowerFlux+x2*fluxRange);
		double p3b = y3-p3Slope*(lowerFlux+x3*fluxRange);
		double p4b = y4-p4Slope*(lowerFlux+x4*fluxRange);
		double p5b = y5-p5Slope*(lowerFlux+x5*fluxRange);
		double p6b = y6-p6Slope*(lowerFlux+x6*fluxRange);
		double p7b = y7-p7Slope*(lowerFlux+x7*fluxRange);
		double p8b = y8-p8Slope*(lowerFlux+x8*fluxRange);
		//constrain p to lie on or above each plane:
		double posInf = Double.POSITIVE_INFINITY;
		computer.setRowConstraint(plane1, new Interval(p1b, posInf));
		computer.setRowConstraint(plane2, new Interval(p2b, posInf));
		computer.setRowConstraint(plane3, new Interval(p3b, posInf));
		computer.setRowConstraint(plane4, new Interval(p4b, posInf));
		computer.setRowConstraint(plane5, new Interval(p5b, posInf));
		computer.setRowConstraint(plane6, new Interval(p6b, posInf));
		computer.setRowConstraint(plane7, new Interval(p7b, posInf));
		computer.setRowConstraint(plane8, new Interval(p8b, posInf));
	}

	/**
	 * Set a flux constraint on the given reaction.
	 * @param reactionName the name of the reaction whose flux is to be constrained
	 * @param c the constraint to be imposed
	 */
	public void setFluxConstraint(String reactionName, Interval c) {
		computer.setFluxConstraint(reactionName, c);
	}
	/**
	 * Set constraints for a collection of reactions.
	 * @param fluxConstraints a collection of reaction name/constraint pairs
	 */
	public void setFluxConstraints(Map<String, Interval> fluxConstraints) {
		computer.setFluxConstraints(fluxConstraints);
	}

	/**
	 * Set a constraint on the given reaction name expression.
	 * @param e the reaction name expression to be constrained
	 * @param c the interval to impose on the expression
	 */
	public void setRxnExprConstraint(MathExpr<String> e, Interval c) {
		computer.setRxnExprConstraint(e, c);
	}
	/**
	 * Set constraints on a collection of reaction name expressions.
	 * @param constraints a collection of reaction name expressions and constraints
	 */
	public void setRxnExprConstraints(Map<? extends MathExpr<String>, Interval> constraints) {
		computer.setRxnExprConstraints(constraints);
	}

	/**
	 * Remove any flux constraints placed on the given reaction.
	 * @param reactionName the name of the reaction
	 */
	public void restoreFluxConstraint(String reactionName) {
		computer.restoreFluxConstraint(reactionName);
	}
	/**
	 * Remove any flux constraints placed on the given reactions.
	 * @param reactionNames the collection of names of reactions whose constraints are to be removed
	 */
	public void restoreFluxConstraints(Collection<String> reactionNames) {
		computer.restoreFluxConstraints(reactionNames);
	}
	/**Remove all reaction flux constraints. */
	public void restoreFluxConstraints() {
		computer.restoreFluxConstraints();
	}

	/**
	 * Remove any constraints placed on the given rxn name expression.
	 * @param expr the rxn name expression whose constraint is to be removed
	 */
	public void restoreRxnExprConstraint(MathExpr<String> expr) {
		computer.restoreRxnExprConstraint(expr);
	}

	/**
	 * Remove any rxn name expression constraints placed on the given rxn name expressions.
	 * @param rxnNameExps the collection of names of reactions whose constraints are to be removed
	 */
	public void restoreRxnExprConstraints(Collection<? extends MathExpr<String>> rxnNameExps) {
		computer.restoreRxnExprConstraints(rxnNameExps);
	}

	/**Remove all rxn name expression constraints. */
	public void restoreRxnExprConstraints() {
		computer.restoreRxnExprConstraints();
	}

	/**
	 * Get the current rxn name expression constraints.
	 * @return the current rxn name expression constraints
	 */
	public Map<MathExpr<String>, Interval> getRxnExprConstraints() {
		return computer.getRxnExprConstraints();
	}

	/**
	 * Get the current flux constraints.
	 * @return the current flux constraints
	 */
	public Map<String, Interval> getFluxConstraints() {
		return computer.getFluxConstraints();
	}
	/**
	 * Get the interval associated with the given rxn name expression.
	 * @param rxnNameExp the rxn name expression to get the interval for
	 * @return the interval associated with the given rxn name expression
	 */
	public Interval getRxnExprConstraint(MathExpr<String> rxnNameExp) {
		return computer.getRxnExprConstraint(rxnNameExp);
	}

	/**
	 * Get the current flux interval for the given reaction.
	 * @param rxnName the name of the reaction
	 * @return the flux interval for the given reaction
	 */
	public Interval getFluxConstraint(String rxnName) {
		return computer.getFluxConstraint(rxnName);
	}

	/**
	 * The results of one run. n counts the p variables in the objective.
	 */
	public class Results {
		/**Number of p vars*/
		private final int n;
		/**The computed pMin. */
		private final double pMin;
		/**The solution vector for the flux that minimized p. */
		private final Map<?, Double> solutionVector;
		private Results(int n, double pMin, Map<?, Double> solutionVector) {
			this.n = n;
			this.pMin = pMin;
			this.solutionVector = solutionVector;
		}
		public double getPMin() {
			return pMin;
		}
		/**
		 * If no reaction had a range above the cutoff, n is 0. The double division then yields NaN
		 * or infinity rather than an exception.
		 */
		public double getPAvg() {
			return pMin/n;
		}
		public int pVariables() {
			return n;
		}
		/**
		 * Only String keys are kept, since those are the reaction columns; p variables are plain
		 * Objects. The result is sorted by reaction name.
		 */
		public Map<String, Double> getFluxVector() {
			Map<String, Double> m = new TreeMap<String, Double>();
			for (Map.Entry<?, Double> e : solutionVector.entrySet()) {
				Object key = e.getKey();
				if (key instanceof String) {
					String rxn = (String) key;
					m.put(rxn, e.getValue());
				}
			}
			return m;
		}
		/**
		 * Reactions without a p column, because their range was below the cutoff, are absent from
		 * the result.
		 */
		public Map<String, Double> getPVector() {
			Map<String, Double> pVector = new TreeMap<String, Double>();
			for (Map.Entry<String, Object> e : pVars.entrySet()) {
				String rxnName = e.getKey();
				Object pVar = e.getValue();
				Double pValue = solutionVector.get(pVar);
				if (pValue != null) {
					pVector.put(rxnName, pValue);
				}
			}
			return pVector;
		}
	}
}
