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

/**
 * Finds the internal reactions that can carry unbounded flux when every exchange reaction is shut
 * off, and returns the subnetwork made of only those reactions. The fluxome and interval computer
 * are held in fields during a call, so an instance serves one makeFluxome call at a time.
 */
public class MsFluxomeReducer implements FluxomeReducer<IrrevRxnFluxome>
{
    // Fluxes with abs values less than this can be treated as 0.
    private static final double ZERO_CUTOFF = 1.0E-5;
    // A monitor for indicating reduction progress.
    private final PercentProgressMonitor progress;
    // An external solver of linear program (metabolite sharing) models.
    private final ProgramSolver<Object, Object> programSolver;
    // An external object for computing flux intervals.
    private SimpleFluxIntervalComputer<IrrevRxnFluxome> intervalComp;
    // A temporary field of a fluxome for which the reduction is currently being
    // done.
    private IrrevRxnFluxome fluxome;

    /**
     * Constructs a new <code>MsFluxomeReducer</code> with the specified external
     * <code>ProgramSolver</code> for solving metabolite sharing models for
     * maximum flux intervals.
     * 
     * @param solver An external solver program.
     */
    public MsFluxomeReducer(ProgramSolver<Object, Object> solver)
    {
        this.programSolver = solver; // An external program solver.
        progress = new PercentProgressMonitor(); // A new progress monitor.
    }

    @Override
    public ProgressMonitor getProgress()
    {
        return progress.asUnmodifiable(); // Return an unmodifiable view.
    }

    @Override
    public IrrevRxnFluxome makeFluxome(IrrevRxnFluxome fluxome)
    {
        // The field must be set before makeIntervalComputer, which builds the optimizer from it.
        this.fluxome = fluxome; // A temporary reference to a fluxome.
        progress.start(); // Start the progress monitor.
        IrrevRxnFluxome unbounded;
        try
        {
            progress.resetCount(); // Set the progress count to zero.
            // One step per internal reaction, counted by getMaximumFluxes, plus one left for
            // complete(); e.g. 40 internal reactions give a total of 41.
            progress.setTotal(fluxome.internalRxns() + 1); // Set the total number
                                                           // complete.

            intervalComp = makeIntervalComputer(); // Make a new flux interval
                                                   // computer.
            setConstraints(intervalComp); // Set the computer's constraints.

            // Use the computer and progress monitor to find the maximum fluxes.
            Set<String> rxns = fluxome.getInternalRxnNames();
            // Only internal reactions are maximized, so exchange reactions never appear in the
            // result.
            Map<String, Double> maxima = intervalComp.getMaximumFluxes(rxns, progress);
            // Return a fluxome with reactions having infinite maximum fluxes.
            unbounded = getUnboundedFluxome(maxima);
        }
        finally
        {
            progress.stop(); // Stop the progress monitor.
        }
        progress.complete(); // Complete the progress monitor.
        this.fluxome = null; // Set the temporary reference to null for gc.
        return unbounded; // Return the unbounded fluxome.
    }

    // Returns a new flux interval computer.
    private SimpleFluxIntervalComputer<IrrevRxnFluxome> makeIntervalComputer()
    {
        FbaOptimizer<IrrevRxnFluxome> optComputer = new FbaOptimizer<>(fluxome, programSolver);
        return new SimpleFluxIntervalComputer<>(optComputer, ZERO_CUTOFF);
    }

    // Sets the constraints of the interval computer.
    private void setConstraints(FluxIntervalComputer<IrrevRxnFluxome> computer)
    {
        // Internal reactions may run forward without an upper bound, so a finite maximum can come
        // only from the network itself.
        Interval on = new Interval(0, Double.POSITIVE_INFINITY); // Reactions 'on'.
        // Get the internal reaction names.
        Set<String> internalRxns = computer.getFluxome().getInternalRxnNames();
        // Set the flux constraints of each internal reaction name to be 'on'.
        for ( String rxnName : internalRxns )
            computer.setFluxConstraint(rxnName, on);

        // Set the rxn expression constraints to be unbounded flux.
        on = new Interval(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        // Get the computer's current rxn expressions.
        Set<? extends MathExpr<String>> expressions = computer.getRxnExprConstraints().keySet();
        // Expression constraints are opened to the whole real line, so they never limit the maxima
        // here.
        for ( MathExpr<String> expr : expressions )
            computer.setRxnExprConstraint(expr, on); // Set the constraint to on.

        // With every exchange reaction fixed at zero, no flux enters or leaves the network, so an
        // infinite maximum can come only from flux that stays inside it.
        Interval off = new Interval(0, 0); // Reactions 'off'.
        // Get the exchange reaction names.
        Set<String> exchangeRxns = computer.getFluxome().getExchangeRxnNames();
        // Set the flux constraints of each exchange reaction name to be 'off'.
        for ( String rxnName : exchangeRxns )
            computer.setFluxConstraint(rxnName, off);
    }

    // Returns an fluxome having all reactions with infinite maxima in the
    // given map.
    private IrrevRxnFluxome getUnboundedFluxome(Map<String, Double> maxima)
    {
        // TreeSet keeps the chosen names sorted. Only values of positive or negative infinity are
        // kept; finite values and NaN are dropped.
        Set<String> rxns = new TreeSet<>(); // A fresh set of reaction names.

        // Add all names of reactions with infinite maxima to rxns.
        for ( Map.Entry<String, Double> e : maxima.entrySet() )
            if ( e.getValue().isInfinite() )
                rxns.add(e.getKey());

        // Return a new fluxome with the reaction names and the current fluxome.
        return IrrevRxnFluxomeV1.make(rxns, fluxome);
    }
}
