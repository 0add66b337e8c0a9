package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sbrt.kernel.fba.IrrevRxn;
import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.RxnComparer;
import sbrt.kernel.fba.SinkRxn;
import sbrt.kernel.fba.SourceRxn;
import sbrt.kernel.math.IllegalBoundsException;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.utilities.MutableProgressMonitor;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;

// Computes flux intervals after first bounding each reaction by its maximum
// with the reverse reactions minimized.
public class ReverseRxnIntervalComp<F extends IrrevRxnFluxome> extends
                                   AbstractFluxIntervalComputer<F>
{
    // Optimization loop progress.
    private final PercentProgressMonitor progress;
    
    public ReverseRxnIntervalComp(FbaOptimizer<F> computer, double zeroCutoff)
    {
        super(computer, zeroCutoff); // Constructs an abstract interval
                                     // computer.
        progress = new PercentProgressMonitor(); // Create a new progress
                                                 // monitor.
    }

    @Override
    public ProgressMonitor getProgress()
    {
        return progress.asUnmodifiable();
    }

    @Override
    public Map<String, Interval> getIntervals()
    {
        return getIntervals(getFluxome().getRxnNames());
    }

    @Override
    public Map<String, Interval> getIntervals(Collection<String> rxnNames)
    {
        try
        {
            // One step per fluxome reaction for the upper bounds, one minimum and one maximum per
            // requested name, plus one for complete(); e.g. 10 reactions with 4 requested give 10
            // + 8 + 1 = 19.
            int total = getFluxome().rxns() + rxnNames.size() * 2 + 1;
            progress.resetCount(); // Reset the progress count.
            progress.setTotal(total); // Set the total opt's to complete.
            progress.start(); // Start the progress monitor.
            // Both maps are taken before setUpperBounds narrows the flux constraints, so the
            // originals can be put back once the intervals are known.
            Map<String, Interval> fluxConstraints = getFluxConstraints();
            Map<MathExpr<String>, Interval> exprConstraints = getRxnExprConstraints();
            Map<String, Interval> intervals;
            try
            {
                setUpperBounds(fluxConstraints); // Set the upper bounds of rxns.

                // Compute minimum and maximum flux values.
                Map<String, Double> minima = computeMinima(rxnNames);
                Map<String, Double> maxima = computeMaxima(rxnNames);
                intervals = getIntervals(minima, maxima);
            }
            finally
            {
                setFluxConstraints(fluxConstraints); // Reset the original
                                                             // constraints.
                setRxnExprConstraints(exprConstraints); // Reset the original
                                                        // constraints.
            }
            progress.complete(); // Declare the process complete.
            progress.stop(); // Stop the monitor.
            return intervals; // Return the intervals.
        }
        catch ( RuntimeException e )
        {
            // stop() is called only if the monitor is still running, so it is never stopped twice.
            if ( !progress.stopped() ) // This better be true!
                progress.stop(); // Stop the progress.
            throw e; // Rethrow the exception.
        }
    }
    
    private Map<String, Double> computeMinima(Collection<String> reactionNames)
    {
        return getFluxMinima(reactionNames, progress);
    }
    
    private Map<String, Double> computeMaxima(Collection<String> reactionNames)
    {
        Map<String, Double> maxima = new TreeMap<>();
        
        for ( String rxn : reactionNames )
        {
            double max = getMaximum(rxn); // Get the optimal rxn maximum.
            maxima.put(rxn, max); // Map the rxn name to the maximum.
            // Increment the progress by one.
            progress.increment();
        }

        return maxima;
    }
    
    /**
     * Minimizes each name on its own; progress moves one step per reaction.
     */
    protected Map<String, Double> getFluxMinima(Collection<String> rxnNames,
                                                MutableProgressMonitor progress)
    {
        Map<String, Double> minima = new TreeMap<>(); // Empty initial minima.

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
    
    /**
     * Unlike getMaximum, each reaction is maximized with its reverse reactions minimized.
     */
    protected Map<String, Double> getFluxMaxima(Collection<String> rxnNames,
            MutableProgressMonitor progress)
    {
        Map<String, Double> maxima = new TreeMap<>();

        for ( String rxn : rxnNames )
        {
            Set<String> reverse = getReverseRxnNames(rxn);
            double max = getMaxWithRxnsMinimized(rxn, reverse);
            maxima.put(rxn, max); // Map the rxn name to the maximum.
            // Increment the progress by one.
            progress.increment();
        }

        return maxima;
    }
    
    /**
     * Reverse reactions are looked up by kind: an internal reaction is matched against internal
     * reactions, a source against sinks and a sink against sources. Any other name throws
     * IllegalArgumentException.
     */
    private Set<String> getReverseRxnNames(String rxnName)
    {
        IrrevRxnFluxome fluxome = getFluxome();
        
        if ( fluxome.isInternalRxnName(rxnName) )
        {
            Map<String, IrrevRxn> rxns = fluxome.getInternalRxns();
            return RxnComparer.getReverseIrrevRxnIds(rxnName, rxns);
        }
        
        if ( fluxome.isSourceRxnName(rxnName) )
        {
            SourceRxn source = fluxome.getSourceRxn(rxnName);
            Map<String, SinkRxn> rxns = fluxome.getSinkRxns();
            return RxnComparer.getReverseSinkRxnIds(source, rxns);
        }
        
        if ( fluxome.isSinkRxnName(rxnName) )
        {
            SinkRxn source = fluxome.getSinkRxn(rxnName);
            Map<String, SourceRxn> rxns = fluxome.getSourceRxns();
            return RxnComparer.getReverseSourceRxnIds(source, rxns);
        }
        
        String s = "Invalid reaction name: " + rxnName;
        throw new IllegalArgumentException(s);
    }
    
    // Sets the upper bounds of reactions.
    private void setUpperBounds(Map<String, Interval> currentConstraints)
    {
        Map<String, Double> bounds = getUpperBounds(); // Get the upper bounds.

        for ( Map.Entry<String, Double> e : bounds.entrySet() )
        {
            String rxnName = e.getKey(); // Get the rxn name.
            // currentConstraints must hold an entry for every fluxome reaction named in bounds.
            Interval c = currentConstraints.get(rxnName);
            double lower = c.getLower(); // Get the lower bound.
            double upper = e.getValue(); // Get the upper bound, i.e., maximum.

            // A maximum below the lower bound by no more than the zero cutoff is taken as rounding
            // and pins the reaction at its lower bound; a larger gap throws
            // IllegalBoundsException. E.g. lower 0 and cutoff 1e-5: a maximum of -1e-7 gives [0,
            // 0], while -1e-3 throws.
            if ( upper >= lower ) // Set to the new bounds.
                c = new Interval(lower, upper);
            // A rxn's max flux shouldn't ever be < 0.
            else if ( lower - upper > getZeroCutoff() )
                throw new IllegalBoundsException(rxnName, lower, upper);
            else
                c = new Interval(lower, lower);

            setFluxConstraint(rxnName, c);
        }
    }
    
    // Returns the upper bounds of reactions.
    private Map<String, Double> getUpperBounds()
    {
        // Covers every reaction in the fluxome, not only the requested ones, with one progress
        // step each.
        Map<String, Double> maxima = new TreeMap<>();

        for ( String rxn : getFluxome().getRxnNames() )
        {
            Set<String> reverse = getReverseRxnNames(rxn);
            double max = getMaxWithRxnsMinimized(rxn, reverse);
            maxima.put(rxn, max); // Map the rxn name to the maximum.
            // Increment the progress by one.
            progress.increment();
        }

        return maxima;
    }
}
