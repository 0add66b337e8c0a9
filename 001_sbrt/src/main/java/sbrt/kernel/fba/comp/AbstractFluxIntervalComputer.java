package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.io.WarningHandlerFactory;
import sbrt.kernel.math.ConstraintViolationException;
import sbrt.kernel.math.IllegalBoundsException;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.UnboundedVariableException;
import sbrt.kernel.math.optimization.ProgramSolverStatus;
import sbrt.kernel.utilities.Util;

/**
 * This class provides abstract minimal implementations for methods
 * defined by the interface <code>FluxIntervalComputer</code>.
 * <p>
 * Some of the methods in this class will throw an <code>
 * IllegalArgumentException</code> when any of the reaction names being passed
 * is not the name of a reaction in the provided fluxome's stoichiometry.
 *
 */
public abstract class AbstractFluxIntervalComputer<F extends Fluxome> extends
    AbstractCvComputer<F> implements FluxIntervalComputer<F> {
    /**
     * The default zero cutoff in the comparison of the flux maxima and minimum
     * value. For details, see
     * <code>{@link #AbstractFluxIntervalComputer(FbaOptimizer, double)}</code>
     */
    public static final double ZERO_CUTOFF = 1.0E-09;

    private final FbaOptimizer<F> computer;
    private final double zeroCutoff;

    /**
     * Constructs a <code>AbstractFluxIntervalComputer</code> using the
     * provided optimizer and the <code>
     * {@link AbstractFluxIntervalComputer#ZERO_CUTOFF} </code> zero cutoff.
     *
     * @param computer The {@link FbaOptimizer} to be used to compute flux
     *                 maxima and minimum values with.  This argument is
     *                 mandatory, and may not be <code>null</code>.
     * @throws NullPointerException if the specified <code>computer</code> is
     * <code>null</code>
     */
    public AbstractFluxIntervalComputer(FbaOptimizer<F> computer) {
        this(computer, ZERO_CUTOFF);
    }

    /**
     * Constructs a <code>AbstractFluxIntervalComputer</code> using the specified
     * {@link FbaOptimizer}.
     *
     * @param computer The {@link FbaOptimizer} to be used to compute flux
     *                 maxima and minimum values with.  This argument is
     *                 mandatory, and may not be <code>null</code>.
     * @param zeroCutoff The maximum numerical error, greater than or equal to
     *              zero, to consider when comparing flux maxima and
     *              minimum values.
     * @throws NullPointerException if the specified <code>computer</code> is
     * <code>null</code>
     */
    public AbstractFluxIntervalComputer(FbaOptimizer<F> computer,
                                        double zeroCutoff) {
        // Java requires the super call to come first. A null computer therefore fails with
        // NullPointerException inside computer.getFluxome() before the explicit check runs. Name
        // checks use the optimizer's own fluxome.
        super(computer.getFluxome());
        Util.nullCheck(computer);
        checkCutoff(zeroCutoff);
        this.computer = computer;
        this.zeroCutoff = zeroCutoff;
    }

    private void checkCutoff(double cutoff) {
        if (Double.isInfinite(cutoff) || Double.isNaN(cutoff)
            || cutoff < 0) {
            String s = "Invalid range cutoff: " + cutoff;
            throw new IllegalArgumentException(s);
        }
    }

    /*
     * Implementation of FluxIntervalComputer interface.
     */
    public double getTolerance() {
        // The tolerance comes from the optimizer and limits bound violations in checkFluxValue.
        // The separate zeroCutoff only governs min/max ordering in getInterval.
        return computer.getTolerance();
    }

    public double getZeroCutoff() {
        return zeroCutoff;
    }

    /*
     * Computation methods.
     */
    // Returns the maximum value possible for the reaction with the specified <code>
    // reactionName</code>.
    protected double getMaximum(String reactionName) {
        MathExpr<String> expr = computer.getRxnExpr(reactionName);
        return getMaximum(expr);
    }

    // Returns the maximum value possible for the linear combination of
    // reactions specified by the <code>rxnNameExpr</code>.  An unbounded or
    // possibly unbounded problem yields positive infinity; other solver
    // failures are rethrown as <code>FbaOptException</code>s.
    protected double getMaximum(MathExpr<String> rxnNameExpr) {
        try {
            return computer.getMaximum(rxnNameExpr);
        } catch (FbaOptException e) {
            ProgramSolverStatus status = e.getStatus();
            switch (status) {
                case UNBOUNDED:
                    return Double.POSITIVE_INFINITY;

                // A status that cannot tell infeasible from unbounded is treated as unbounded,
                // with a warning, so callers get +infinity instead of an exception.
                case INFEASIBLE_OR_UNBOUNDED:
                    String s = "The program solver status for the last "
                               + "computed optimization is '" + status
                               + "'. The SBRT is assuming the problem was "
                               + "unbounded.";
                    WarningHandlerFactory.getDefault().warn(s);
                    return Double.POSITIVE_INFINITY;

                default:
                    throw e;
            }
        }
    }

    // Returns the minimum value possible for the reaction with the specified
    // <code>reactionName</code>.
    protected double getMinimum(String reactionName) {
        MathExpr<String> exp = computer.getRxnExpr(reactionName);
        return getMinimum(exp);
    }

    // Returns the minimum value possible for the linear combination of
    // reactions specified by the <code>rxnNameExpr</code>.  An unbounded
    // problem yields negative infinity; other solver failures are rethrown as
    // <code>FbaOptException</code>s.
    protected double getMinimum(MathExpr<String> rxnNameExpr) {
        try {
            return computer.getMinimum(rxnNameExpr);
        } catch (FbaOptException e) {
            ProgramSolverStatus status = e.getStatus();

            // Unlike getMaximum, INFEASIBLE_OR_UNBOUNDED is not mapped here and is rethrown.
            if (status == ProgramSolverStatus.UNBOUNDED) {
                return Double.NEGATIVE_INFINITY;
            } else {
                throw e;
            }
        }
    }

    /**
     * The bounded variants turn an infinite result into UnboundedVariableException for callers
     * that need finite values.
     */
    protected double getBoundedMin(MathExpr<String> rxnNameExpr) {
        double min = getMinimum(rxnNameExpr);
        if (Double.isInfinite(min)) {
            throw new UnboundedVariableException(rxnNameExpr);
        }
        return min;
    }

    protected double getBoundedMax(MathExpr<String> rxnNameExpr) {
        double max = getMaximum(rxnNameExpr);
        if (Double.isInfinite(max)) {
            throw new UnboundedVariableException(rxnNameExpr);
        }
        return max;
    }

    protected double getBoundedMin(String reactionName) {
        double min = getMinimum(reactionName);
        if (Double.isInfinite(min)) {
            throw new UnboundedVariableException(reactionName);
        }
        return min;
    }

    protected double getBoundedMax(String reactionName) {
        double max = getMaximum(reactionName);
        if (Double.isInfinite(max)) {
            throw new UnboundedVariableException(reactionName);
        }
        return max;
    }

    protected double getBoundedMaxWithRxnsMinimized(String reactionName,
            Set<String> rxnNames) {
        double max = getMaxWithRxnsMinimized(reactionName, rxnNames);
        if (Double.isInfinite(max)) {
            throw new UnboundedVariableException(reactionName);
        }
        return max;
    }

    /**
     * Pins the summed flux of rxnNames to its own minimum, maximizes reactionName under that pin,
     * then puts the saved constraint back. With an empty set this is a plain maximum.
     */
    protected double getMaxWithRxnsMinimized(String reactionName,
            Set<String> rxnNames) {
        if (rxnNames.isEmpty()) {
            return getMaximum(reactionName);
        } else {
            //local representation of change to constraint
            MathExpr<String> exp = computer.getRxnExpr(rxnNames);
            //store original constraint
            Interval orig = getRxnExprConstraint(exp);
            //push flux at minimum value
            double minFlux = getBoundedMin(exp);

            // The original constraint is read before the change so it can be restored afterwards.
            // getInterval checks minFlux against it within the tolerance and clamps it, giving the
            // zero-width interval [minFlux, minFlux].
            Interval min = getInterval(reactionName, orig, minFlux, minFlux);
            setRxnExprConstraint(exp, min);

            try {
                //compute forward flux
                return getMaximum(reactionName);
            } finally {
                //restore original constraint
                setRxnExprConstraint(exp, orig);
            }
        }
    }

    // Returns an interval that represents a flux within the correct bounds.  It
    // acts as a final repair method, by rounding extreme values to legal ones.
    // Arguments must represent a legal interval, i.e. the lower bound of the
    // interval must not be larger than the upper bound by more than the zero
    // cutoff, otherwise an exception will be thrown.  An exception will also
    // be thrown if one of the supplied values is out of the legal range and it
    // is larger than the bound violation pardon tolerance.

    protected Interval getInterval(String rxn,
                                   Interval fluxConstraint,
                                   double computedMin, double computedMax) {
        // Solvers may return a minimum slightly above the maximum, and a gap up to zeroCutoff is
        // forgiven. With a cutoff of 1e-9, a min of 2.0000000005 and a max of 2.0 differ by 5e-10
        // and are swapped to [2.0, 2.0000000005]. A gap of 2e-9 throws IllegalBoundsException.
        if (computedMin - zeroCutoff > computedMax) {
            throw new IllegalBoundsException(rxn, computedMin, computedMax);
        }

        if (Double.compare(computedMin, computedMax) > 0) {
            double temp = computedMin;
            computedMin = computedMax;
            computedMax = temp;
        }

        // Each value may lie outside the constraint only by the optimizer tolerance. Anything
        // further out throws ConstraintViolationException.
        checkFluxValue(rxn, fluxConstraint, computedMin);
        checkFluxValue(rxn, fluxConstraint, computedMax);

        double lower = fluxConstraint.getLower();
        double upper = fluxConstraint.getUpper();

        // Both values are clamped into [lower, upper], so the result never leaves the constraint.
        // With a constraint of [0, 10], a computed max of 10.0000000001 that passed the tolerance
        // check becomes 10.
        if (Double.compare(computedMin, lower) < 0) {
            computedMin = lower;
        }

        if (Double.compare(computedMin, upper) > 0) {
            computedMin = upper;
        }

        if (Double.compare(computedMax, lower) < 0) {
            computedMax = lower;
        }

        if (Double.compare(computedMax, upper) > 0) {
            computedMax = upper;
        }

        return new Interval(computedMin, computedMax);
    }

    private void checkFluxValue(String rxnName, Interval bounds, double flux) {
        if (bounds.isWithin(flux, getTolerance()))
            return;

        throw new ConstraintViolationException(rxnName, bounds, flux);
    }

    // Returns a mapping from reaction name to <code>Interval</code> based on
    // the supplied mappings from reaction name to computed minimum and maximum
    // flux.  The latter two maps must have the same key sets, otherwise an
    // exception will be thrown.

    protected Map<String, Interval> getIntervals(Map<String, Double> fluxMinima,
                                                 Map<String, Double> fluxMaxima) {

        // The key sets must be equal. A reaction present in only one map throws before any
        // interval is built.
        if (!fluxMinima.keySet().equals(fluxMaxima.keySet())) {
            String s = "Keys don't match: " + fluxMinima.keySet() + " != "
                       + fluxMaxima.keySet();
            throw new IllegalArgumentException(s);
        }

        // With load factor 1 and a capacity above the entry count, the map never rehashes while
        // being filled. Iteration order follows fluxMinima.
        int size = fluxMinima.size() + 1;
        Map<String, Interval> fluxIntervals = new LinkedHashMap<String, Interval>(
            size, 1);

        for (Entry<String, Double> e : fluxMinima.entrySet()) {
            String name = e.getKey();
            // A null minimum or maximum throws NullPointerException when unboxed for getInterval.
            Double minFlux = e.getValue();
            Double maxFlux = fluxMaxima.get(name);

            // Each interval is validated and clamped against the reaction's current flux
            // constraint from the optimizer.
            Interval current = getFluxConstraint(name);
            Interval interval = getInterval(name, current, minFlux, maxFlux);
            fluxIntervals.put(name, interval);
        }

        return fluxIntervals;
    }

    // Boundary modification methods.
    public void setFluxConstraint(String reactionName, Interval c) {
        computer.setFluxConstraint(reactionName, c);
    }

    /**
     * These overrides pass whole batches to the optimizer, which holds all constraint state, in
     * place of the per-entry loops inherited from AbstractCvComputer.
     */
    @Override
    public void setFluxConstraints(Map<String, Interval> fluxConstraints) {
        computer.setFluxConstraints(fluxConstraints);
    }

    public void setRxnExprConstraint(MathExpr<String> e, Interval c) {
        computer.setRxnExprConstraint(e, c);
    }

    @Override
    public void setRxnExprConstraints(
            Map<? extends MathExpr<String>, Interval> constraints) {
        computer.setRxnExprConstraints(constraints);
    }

    public void restoreFluxConstraint(String reactionName) {
        computer.restoreFluxConstraint(reactionName);
    }

    @Override
    public void restoreFluxConstraints(Collection<String> reactionNames) {
        computer.restoreFluxConstraints(reactionNames);
    }

    @Override
    public void restoreFluxConstraints() {
        computer.restoreFluxConstraints();
    }

    public void restoreRxnExprConstraint(MathExpr<String> rxnNameExp) {
        computer.restoreRxnExprConstraint(rxnNameExp);
    }

    @Override
    public void restoreRxnExprConstraints(
            Collection<? extends MathExpr<String>> rxnNameExps) {
        computer.restoreRxnExprConstraints(rxnNameExps);
    }

    public void restoreRxnExprConstraints() {
        computer.restoreRxnExprConstraints();
    }

    public Map<MathExpr<String>, Interval> getRxnExprConstraints() {
        return computer.getRxnExprConstraints();
    }

    public Map<String, Interval> getFluxConstraints() {
        return computer.getFluxConstraints();
    }

    public Interval getRxnExprConstraint(MathExpr<String> rxnNameExp) {
        return computer.getRxnExprConstraint(rxnNameExp);
    }

    public Interval getFluxConstraint(String rxnName) {
        return computer.getFluxConstraint(rxnName);
    }
}
