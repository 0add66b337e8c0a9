package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.Map;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.Interval;
import sbrt.kernel.utilities.ProgressMonitor;

/**
 * The interval analog of FluxCvComputer.
 * In addition to the FluxCvComputer API getIntervals() allows the caller to obtain intervals for
 * one, several, or all reactions in the fluxome. As with getCv() calls to getInterval() can be
 * ambiguous, in which case one of the intervals will be chosen arbitrarily.
 * Warning: In general this class assumes unbounded reactions have flux bounds +- inf
 */
public interface FluxIntervalComputer<F extends Fluxome> extends FluxCvComputer<F> {

    /**
     * Get the variability intervals for all reactions in the network.
     * @return the flux intervals corresponding to the fluxome
     */
    Map<String, Interval> getIntervals();

    /**
     * Get the variability intervals for the reactions in the collection.
     * Does not compute intervals for excluded reactions.
     * Important! This method can be slow since it computes either the exact
     * range, if possible, or an estimate of it.
     * @return the flux intervals for the reactions in the collection
     */
    Map<String, Interval> getIntervals(Collection<String> rxnNames);

    /**
     * Get the cutoff for ranges being considered possibly negligible.
     * If a reaction has a interval with width less than this value it may be
     * treated as fixed at the upper bound for the interval.
     * @return the cutoff for ranges being considered possibly negligible.
     */
    double getZeroCutoff();

    /**
     * Get the set tolerance for small floating-point value computation.
     * @return the tolerance.
     */
    double getTolerance();

    /**
     * Get the progress of the interval computation. An implementation may return a read-only view,
     * as MsFluxIntervalComputer does, so callers should only observe progress through it.
     */
    ProgressMonitor getProgress();

}
