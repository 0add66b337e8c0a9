package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.Interval;
import sbrt.kernel.utilities.MutableProgressMonitor;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;

/**
 * A straight-forward, simple flux interval computer for FBA systems. Here the
 * flux interval of each reaction in the input is computed individually.
 *
 * @param <F> A <code>Fluxome</code>.
 */
public class SimpleFluxIntervalComputer<F extends Fluxome> extends
                                       AbstractFluxIntervalComputer<F>
{
    // Optimization loop progress.
    private final PercentProgressMonitor progress;

    /**
     * Constructs a new SimpleFluxIntervalComputer with the specified computer
     * object.
     * 
     * @param computer An FBA computer object with an underlying fluxome.
     * @param zeroCutoff A non-negative double for the zero cutoff to use.
     */
    public SimpleFluxIntervalComputer(FbaOptimizer<F> computer, double zeroCutoff)
    {
        super(computer, zeroCutoff); // Constructs an abstract interval computer.
        progress = new PercentProgressMonitor(); // Create a new progress monitor.
    }

    @Override
    public ProgressMonitor getProgress()
    {
        return progress.asUnmodifiable();
    }
    
    @Override
    public Map<String, Interval> getIntervals()
    {
        // Covers every reaction name of the fluxome.
        return getIntervals(getFluxome().getRxnNames());
    }

    @Override
    public Map<String, Interval> getIntervals(Collection<String> rxnNames)
    {
        try
        {
            progress.resetCount(); // Reset the progress count.
            // One step per minimum and per maximum, plus one for complete(); e.g. 50 names give a
            // total of 101.
            progress.setTotal(rxnNames.size() * 2 + 1); // Set the total
                                                          // operations to complete.
            progress.start(); // Start the progress monitor.

            // Get the minimum and maximum fluxes.
            Map<String, Double> minima = getMinimumFluxes(rxnNames);
            Map<String, Double> maxima = getMaximumFluxes(rxnNames);
            // Determine and return the flux intervals for each rxn.
            Map<String, Interval> intervals = getIntervals(minima, maxima);
            progress.complete(); // Declare the process complete.
            progress.stop(); // Stop the monitor.
            return intervals; // Return the intervals.
        }
        catch ( RuntimeException e )
        {
            // The monitor is stopped on failure so it does not stay running, and the exception is
            // rethrown unchanged.
            if ( !progress.stopped() ) // This better be true!
                progress.stop(); // Stop the progress monitor.
            throw e; // Rethrow the exception.
        }
    }
    
    // Gets a map with the computed minimum flux values. All rxn names go to
    // doubles in the map.
    private Map<String, Double> getMinimumFluxes(Collection<String> rxnNames)
    {
        // A capacity one above the name count, with load factor 1, avoids rehashing. Entries
        // follow the order of the input collection, and a repeated name keeps its last result.
        Map<String, Double> minima = new LinkedHashMap<>(rxnNames.size() + 1, 1);

        // for each rxn name, compute minimum flux.
        for ( String rxn : rxnNames )
        {
            double min = getMinimum(rxn); // Get the optimal rxn minimum.
            minima.put(rxn, min); // Map the rxn name to the minimum.
            // Increment the progress by one.
            progress.increment();
        }

        return minima; // Return the minimum reaction fluxes.
    }
    
    // Gets a map with the computed maximum flux values. All rxn names go to
    // doubles in the map.
    private Map<String, Double> getMaximumFluxes(Collection<String> rxnNames)
    {
        // Uses this computer's own monitor, so its steps count toward the total set in
        // getIntervals.
        return getMaximumFluxes(rxnNames, progress);
    }

    /**
     * Returns a <tt>Map</tt> mapping each reaction name to its computed
     * maximal flux. A {@link IllegalReactionNameException} is thrown if
     * any input reaction name is invalid.
     * <p>
     * Computed reactions fluxes less than or equal to the specified zero
     * cutoff are interpreted to be 0.
     * 
     * @param rxnNames A non-null collection of valid reaction names.
     * @param progress A mutable progress monitor to use.
     * @return A map linking each reaction name to its maximal flux.
     * @throws OptimizerException If linear programming optimization returns no
     *         results, or an error occurs.
     */
    public Map<String, Double> getMaximumFluxes(Collection<String> rxnNames,
                                                MutableProgressMonitor progress)
    {
        // The monitor is a parameter so that a caller can count these steps on its own monitor; it
        // is incremented once per name.
        Map<String, Double> maxima = new LinkedHashMap<>(rxnNames.size() + 1, 1);

        for ( String rxn : rxnNames )
        {
            double max = getMaximum(rxn); // Get the optimal rxn maximum.
            maxima.put(rxn, max); // Map the rxn name to the maximum.
            // Increment the progress by one.
            progress.increment();
        }

        return maxima;
    }
}
