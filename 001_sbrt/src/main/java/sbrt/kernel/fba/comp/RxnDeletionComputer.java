package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.IrrevRxnFluxomeV1;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.optimization.OptSense;

/**
 * Runs FBA with chosen reactions forced to zero flux. The unmodified (wildtype) optimum is cached
 * and reused until the sense, objective or any constraint is changed through this class.
 */
public class RxnDeletionComputer<F extends Fluxome> 
       extends AbstractCvComputer<F>
{
    // A stored fba optimizer.
    private final FbaOptimizer<F> computer;
    // The wildtype k-cvs.
    private FbaOptimizer<F>.Results wildtype;
    // Down zero cutoff.
    private double zeroCutoff;
    // The optimization sense.
    private OptSense sense;
    // The objective function.
    private MathExpr<String> objective;

    /**
     * Constructs a new <code>RxnDeletionComputer</code> for computing k-cvs of
     * reaction deletion simulations with the specified FBA optimizer.
     * 
     * @param computer A non-null FBA optimizer.
     */
    public RxnDeletionComputer(FbaOptimizer<F> computer)
    {
        super(computer.getFluxome());
        this.computer = computer;
        // With a cutoff of 0, any nonzero wildtype flux counts as carried, so deleting that
        // reaction always triggers a new optimization.
        zeroCutoff = 0; // Manually set cutoff. 
    }
    
    /**
     * Sets the zero cutoff to the given cutoff value. Fluxes between -<i>z</i>
     * and <i>z</i> are interpreted to be 0, where <i>z</i> denotes the zero
     * cutoff.
     * 
     * @param zeroCutoff A non-negative finite double.
     */
    public void setZeroCutoff(double zeroCutoff)
    {
        // NaN, infinite and negative cutoffs are rejected, and the stored value stays unchanged on
        // failure.
        if ( Double.isInfinite(zeroCutoff) || Double.isNaN(zeroCutoff) ||
             zeroCutoff < 0 )
        {
            String s = "Invalid zero cutoff: " + zeroCutoff;
            throw new IllegalArgumentException(s);
        }
        
        this.zeroCutoff = zeroCutoff;
    }
    
    /**
     * Sets the specified tolerance for FBA.
     * 
     * @param tolerance A non-negative finite double.
     */
    public void setTolerance(double tolerance)
    {
        computer.setTolerance(tolerance);
    }

    /**
     * Sets the optimization sense that is to be used by the FBA engine.
     * 
     * @param sense An <code>OptSense</code> to be set.
     */
    public void setOptimizationSense(OptSense sense)
    {
        // The cached wildtype is dropped only when the sense actually changes; setting the same
        // sense keeps it.
        if ( this.sense != sense )
        {
            this.sense = sense;
            wildtype = null;
        }
    }
    
    /**
     * Sets the objective function that is to be used by the FBA engine.
     * 
     * @param objective A <code>MathExpr&lt;String&gt;</code> objective function.
     */
    public void setObjectiveFunction(MathExpr<String> objective)
    {
        // There is no equality check here, so any call, even with the same objective, forces the
        // wildtype to be recomputed.
        this.objective = objective;
        wildtype = null;
    }
    
    /**
     * Returns the objective function for the simulation.
     * 
     * @return The objective function currently used for the simulation.
     */
    public MathExpr<String> getObjectiveFunction()
    {
        return objective;
    }
    
    /**
     * Returns the optimization sense for the simulation.
     * 
     * @return The optimization sense currently used for the simulation.
     */
    public OptSense getOptimizationSense()
    {
        return sense;
    }
    
    /**
     * Returns the zero cutoff for the simulation.
     * 
     * @return The zero cutoff currently used for the simulation.
     */
    public double getZeroCutoff()
    {
        return zeroCutoff;
    }
    
    /**
     * Returns the FBA tolerance currently used for the simulation.
     * 
     * @return The tolerance currently used for FBA computation.
     */
    public double getTolerance()
    {
        return computer.getTolerance();
    }
    
    // Checks if the optimzation sense or objective function is null.
    private void checkState()
    {
        if ( sense == null )
        {
            String s = "An optimization sense was never set.";
            throw new IllegalStateException(s);
        }
        
        if ( objective == null )
        {
            String s = "An objective function was never set.";
            throw new IllegalStateException(s);
        }
    }
    
    /**
     * Carries out the KCVS reaction deletion simulation for the specified
     * reactions.
     * 
     * @param rxnNames A set of reaction names.
     * @return An FBA result for the simulation.
     */
    public FbaOptimizer<F>.Results delete(Set<String> rxnNames)
    {
        // Both sense and objective must be set, otherwise IllegalStateException is thrown before
        // any optimization.
        checkState(); // Check if an objective and sense are currently set.
        
        // The wildtype is computed lazily and then reused across calls until a setter clears it.
        if ( wildtype == null )
            wildtype = computer.getOptimal(objective, sense);

        // If no named reaction carries wildtype flux beyond the cutoff, forcing those reactions to
        // zero leaves the wildtype solution valid, so the same results object is returned without
        // solving. An empty set also returns the wildtype.
        if ( !necessaryDeletions(rxnNames) )
            return wildtype; // No deletions; return wildtype FBA.
        
        // Get a copy of the current constraints.
        Map<String, Interval> original = getFluxConstraints();
        // Get the constraints for the fluxome having rxnNames deleted.
        Map<String, Interval> deletions = getDeletionConstraints(rxnNames);

        FbaOptimizer<F>.Results results;
        try
        {
            // Set the fluxome's constraints. 
            computer.setFluxConstraints(deletions);
            // The optimizer's constraints are changed directly rather than through setFluxConstraint,
            // so the cached wildtype is kept. The original constraints are restored right after
            // solving.
            results = computer.getOptimal(objective, sense); // Carry out the
                                                                   // simulation.
        }
        finally
        {
            computer.setFluxConstraints(original); // Set original constraints.
        }
        return results; // Return the computation's results.
    }
    
    // Determines if there's anything to be deleted.
    private boolean necessaryDeletions(Set<String> rxnNames)
    {
        // Without a wildtype flux vector there is nothing to compare with, so deletion is always
        // done.
        if ( wildtype == null )
            return true; // Do deletions; we can't tell otherwise.
        
        // Get the wildtype flux vector.
        Map<String, Double> fluxVector = wildtype.getFluxVector();
        
        for ( String rxnName : rxnNames )
        {
            // Names are checked in order and the loop stops at the first one carrying flux, so
            // only names reached before it are checked for existence.
            Double flux = fluxVector.get(rxnName); // Get the wildtype flux.
            
            if ( flux == null )
            {
                String s = "The reaction '" + rxnName + "' doesn't exist.";
                throw new IllegalArgumentException(s);
            }
            else if ( Math.abs(flux) > zeroCutoff )
                return true; // The rxn was 'on' initially: delete.
        }
        
        // Reached only when every name is known and each flux lies within [-cutoff, cutoff]; e.g.
        // with a cutoff of 1e-6, a flux of -1e-6 counts as off.
        return false; // Nothing to delete; cvs should be equal.
    }
    
    // Returns the constraints for the specified reaction deletions.
    private final Map<String, Interval> getDeletionConstraints(Collection<String> reactionNames)
    {
        // One slot more than the names, with load factor 1, keeps the map from resizing while it
        // fills. LinkedHashMap keeps the given order, and a repeated name just overwrites its
        // entry.
        int size = reactionNames.size() + 1; // The capacity of the constraints.
        // Create a fresh, modifiable map for the constraints.
        Map<String, Interval> fluxConstraints = new LinkedHashMap<>(size, 1);

        // Put 'off' intervals for the deleted reactions in the constraints.
        for ( String rxn : reactionNames )
            fluxConstraints.put(rxn, IrrevRxnFluxomeV1.OFF);

        return fluxConstraints; // Return the constraints.
    }

    /**
     * Returns a copy of the current mass-balance constraints set for this
     * computer.
     * 
     * @return A copy of the current mass-balance constraints.
     */
    @Override
    public Map<MathExpr<String>, Interval> getRxnExprConstraints()
    {
        return computer.getRxnExprConstraints();
    }
    
    /**
     * Returns a copy of the current constraints set for this computer.
     * 
     * @return A copy of the current constraints.
     */
    @Override
    public Map<String, Interval> getFluxConstraints()
    {
        return computer.getFluxConstraints();
    }

    /**
     * Returns the {@code Interval} constraint for a MathML data element.
     * 
     * @param rxnNameExp An unmodifiable MathML data element.
     * @return The interval constraint on the input's expression result, or
     *         <code>null</code> if no such constraint exists.
     */
    public Interval getRxnExprConstraint(MathExpr<String> rxnNameExp)
    {
        return computer.getRxnExprConstraint(rxnNameExp);
    }

    /**
     * Returns the {@code Interval} constraint for a reaction name. A
     * {@link sbrt.kernel.fba.IllegalReactionNameException IllegalReactionNameException}
     * is thrown if the specified reaction name is invalid.
     * 
     * @param rxnName A reaction name.
     * @return The interval constraint for the specified reaction, or
     *         <code>null</code> if no such constraint exists.
     */
    public Interval getFluxConstraint(String rxnName)
    {
        return computer.getFluxConstraint(rxnName);
    }

    /**
     * Sets the specified flux constraint. A
     * {@link sbrt.kernel.fba.IllegalReactionNameException IllegalReactionNameException}
     * is thrown if the specified reaction name is invalid.
     * 
     * @param reactionName A name for a reaction.
     * @param c A mutable flux constraint.
     */
    public void setFluxConstraint(String reactionName, Interval c)
    {
        // Every constraint change clears the cached wildtype, since its optimum may no longer
        // hold.
        wildtype = null;
        computer.setFluxConstraint(reactionName, c);
    }

    /**
     * Sets the specified mass-balance constraint. The input {@code MathExpr} must
     * be present in the fluxome supplied for setting up the stored instance of
     * {@code MathExpr} if an {@code OptimizerException} is to be avoided.
     * 
     * @param e An immutable, fluxome-specific rxn mass-balance expression.
     * @param c A mutable flux constraint.
     */
    public void setRxnExprConstraint(MathExpr<String> e, Interval c)
    {
        wildtype = null;
        computer.setRxnExprConstraint(e, c);            
    }			
    
    /**
     * Restores all reaction expression constraints to the default of
     * <i>[NEGATIVE_INFINITY, POSITIVE_INFINITY]</i>.
     */
    @Override
    public void restoreRxnExprConstraints()
    {
        wildtype = null;
        computer.restoreRxnExprConstraints();
    }
    
    /**
     * Restores a flux constraint to the default. A
     * <code>IllegalReactionNameException</code> is thrown if the specified reaction
     * name is invalid.
     * 
     * @param reactionName A reaction name.
     */
    @Override
    public void restoreFluxConstraint(String reactionName)
    {
        wildtype = null;
        computer.restoreFluxConstraint(reactionName);
    }

    /**
     * Restores a mass-balance constraint to the default, or near-default.
     * 
     * @param rxnNameExp An unmodifiable MathML data element.
     */
    @Override
    public void restoreRxnExprConstraint(MathExpr<String> rxnNameExp)
    {
        wildtype = null;
        computer.restoreRxnExprConstraint(rxnNameExp);
    }
}
