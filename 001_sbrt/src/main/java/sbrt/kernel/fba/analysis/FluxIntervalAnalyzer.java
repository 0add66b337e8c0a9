package sbrt.kernel.fba.analysis;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.math.Interval;
import sbrt.kernel.utilities.Util;

/**
 * This class contains utility methods for analyzing intervals of fluxes.  These
 * utility methods are useful for classifying fluxes according to their possible
 * values, and for calculating useful statistics about classes of fluxes.
 * <p>
 * Because of numerical errors, some values passed to the methods of this class
 * may be very slightly off when they should actually be zero.  To accommodate
 * this, a <code>zeroCutoff</code> parameter is accepted in order to
 * specify a bound violation margin that will still be treated as a zero value.
 * This parameter must be greater than or equal to zero.
 *
 */
public class FluxIntervalAnalyzer {
    private void checkTolerance(double zeroCutoff) {
        // Double.compare orders -0.0 below 0.0, so a negative zero is rejected too. NaN needs its
        // own test because Double.compare ranks NaN above every number, so the first test would
        // let it through.
        if (0 > Double.compare(zeroCutoff, 0) || Double.isNaN(zeroCutoff)
            || Double.isInfinite(zeroCutoff)) {
            String s = "Invalid zeroCutoff: " + zeroCutoff;
            throw new IllegalArgumentException(s);
        }
    }

    private boolean equalsZero(double x, double zeroCutoff) {
        checkTolerance(zeroCutoff);
        // The zero test is done by Util.equal, with zeroCutoff as the allowed error described for
        // the class.
        return Util.equal(x, 0, zeroCutoff);
    }

    private boolean greaterThanZero(double x, double zeroCutoff) {
        checkTolerance(zeroCutoff);
        // The comparison is strict, so a value equal to zeroCutoff is not greater than zero. With
        // a cutoff of 1e-9, 1e-9 fails and 1.1e-9 passes. Because Double.compare ranks NaN above
        // every number, a NaN value counts as greater than zero.
        if (Double.compare(x, zeroCutoff) > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the names of all reactions which are always active, i.e. whose
     * flux interval has a lower bound greater than <code>zeroCutoff</code>.
     *
     * @param fluxIntervals A mapping from reaction name to flux interval.
     * @param zeroCutoff The maximum numerical error, greater than or equal to
     *              zero, to consider when determining whether a reaction is
     *              always active, i.e. the maximum allowed violation of a
     *              bound.
     * @return the sorted names of all reactions which are always active.
     */
    public Set<String> getAlwaysActive(Map<String, Interval> fluxIntervals,
                                       double zeroCutoff) {
        // The cutoff is checked up front, so an invalid cutoff throws even when the map is empty.
        checkTolerance(zeroCutoff);

        // The TreeSet keeps names in natural sorted order, as the documented result requires.
        Set<String> active = new TreeSet<String>();

        for (Entry<String, Interval> e : fluxIntervals.entrySet()) {
            double lower = e.getValue().getLower();
            if (greaterThanZero(lower, zeroCutoff)) {
                active.add(e.getKey());
            }
        }

        return active;
    }

    /**
     * Returns the sorted names of reactions whose lower bound is zero within zeroCutoff and whose
     * upper bound is greater than zeroCutoff. A reaction with a clearly negative lower bound, such
     * as [-5, 10], falls into none of the three sets built by this class.
     */
    public Set<String> getPotentiallyActive(Map<String, Interval> fluxIntervals,
                                            double zeroCutoff) {
        checkTolerance(zeroCutoff);

        Set<String> rxns = new TreeSet<String>();

        for (Entry<String, Interval> e : fluxIntervals.entrySet()) {
            double lower = e.getValue().getLower();
            double upper = e.getValue().getUpper();

            if (equalsZero(lower, zeroCutoff)
                && greaterThanZero(upper, zeroCutoff)) {
                rxns.add(e.getKey());
            }
        }

        return rxns;
    }

    /**
     * Returns the sorted names of reactions whose lower and upper bounds are both zero within
     * zeroCutoff, so they can carry no flux.
     */
    public Set<String> getNeverActive(Map<String, Interval> fluxIntervals,
                                      double zeroCutoff) {
        checkTolerance(zeroCutoff);

        Set<String> rxns = new TreeSet<String>();

        for (Entry<String, Interval> e : fluxIntervals.entrySet()) {
            double lower = e.getValue().getLower();
            double upper = e.getValue().getUpper();

            if (equalsZero(lower, zeroCutoff) && equalsZero(upper, zeroCutoff)) {
                rxns.add(e.getKey());
            }
        }

        return rxns;
    }

    /**
     * Only the values are counted and the keys are ignored. Every count method returns 0 for an
     * empty input.
     */
    public int lowerBoundsEqualZero(Map<?, Interval> intervals, double zeroCutoff) {
        return lowerBoundsEqualZero(intervals.values(), zeroCutoff);
    }

    public int lowerBoundsEqualZero(Collection<Interval> intervals, double zeroCutoff) {
        checkTolerance(zeroCutoff);
        int n = 0;

        for (Interval interval : intervals) {
            double lower = interval.getLower();
            if (equalsZero(lower, zeroCutoff)) {
                n++;
            }
        }

        return n;
    }

    public int lowerBoundsGreaterThanZero(Map<?, Interval> intervals,
                                          double zeroCutoff) {
        return lowerBoundsGreaterThanZero(intervals.values(), zeroCutoff);
    }

    public int lowerBoundsGreaterThanZero(Collection<Interval> intervals,
                                          double zeroCutoff) {
        checkTolerance(zeroCutoff);
        int n = 0;

        for (Interval i : intervals) {
            double lower = i.getLower();
            if (greaterThanZero(lower, zeroCutoff)) {
                n++;
            }
        }

        return n;
    }

    public int upperBoundsEqualZero(Map<?, Interval> intervals,
                                    double zeroCutoff) {
        return upperBoundsEqualZero(intervals.values(), zeroCutoff);
    }

    public int upperBoundsEqualZero(Collection<Interval> intervals,
                                    double zeroCutoff) {
        checkTolerance(zeroCutoff);
        int n = 0;

        for (Interval i : intervals) {
            double upper = i.getUpper();
            if (equalsZero(upper, zeroCutoff)) {
                n++;
            }
        }

        return n;
    }

    public int upperBoundsGreaterThanZero(Map<?, Interval> intervals,
                                          double zeroCutoff) {
        return upperBoundsGreaterThanZero(intervals.values(), zeroCutoff);
    }

    public int upperBoundsGreaterThanZero(Collection<Interval> intervals,
                                          double zeroCutoff) {
        checkTolerance(zeroCutoff);
        int n = 0;

        for (Interval i : intervals) {
            double upper = i.getUpper();
            if (greaterThanZero(upper, zeroCutoff)) {
                n++;
            }
        }

        return n;
    }

    public int rangesEqualZero(Map<?, Interval> intervals, double zeroCutoff) {
        return rangesEqualZero(intervals.values(), zeroCutoff);
    }

    /**
     * Counts intervals whose width, upper minus lower, is zero within zeroCutoff.
     */
    public int rangesEqualZero(Collection<Interval> intervals, double zeroCutoff) {
        checkTolerance(zeroCutoff);

        int n = 0;

        for (Interval interval : intervals) {
            double r = interval.getUpper() - interval.getLower();
            if (equalsZero(r, zeroCutoff)) {
                n++;
            }
        }
        return n;
    }

    public int rangesGreaterThanZero(Map<?, Interval> intervals,
                                     double zeroCutoff) {
        return rangesGreaterThanZero(intervals.values(), zeroCutoff);
    }

    public int rangesGreaterThanZero(Collection<Interval> intervals,
                                     double zeroCutoff) {
        checkTolerance(zeroCutoff);

        int n = 0;

        for (Interval interval : intervals) {
            // A range of +infinity minus +infinity is NaN, which greaterThanZero counts as
            // positive. An unbounded interval such as [0, +infinity] has an infinite range and is
            // counted as well.
            double range = interval.getUpper() - interval.getLower();
            if (greaterThanZero(range, zeroCutoff)) {
                n++;
            }
        }
        return n;
    }
}
