package sbrt.kernel.fba.proc;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

///////////////////////////////////////////////////////////////////////////////////////////
/**
 * This class is a {@link MonitoredProcess} that will run the given <code>FbaOptimizer</code>
 * for each set of constraints in the constraint source.
 * 
 * @param <F>
 *       is the object type to run the <code>FbaOptimizer</code> against
 */
///////////////////////////////////////////////////////////////////////////////////////////
public final class CvFbaOptProcess<F extends Fluxome>
   extends FbaProcess<F, FbaOptimizer<F>.Results>
   implements MonitoredProcess<FbaOptimizer<F>.Results>
   {
   
   /**
    * Unlike the deletion processes, the objective and sense are kept here and passed to the
    * optimizer on each call.
    */
   private final FbaOptimizer<F> computer;
   private final DiscreteProgressMonitor progress;
   /**
    * Null until set; run rejects a null objective, sense or constraint source.
    */
   private MathExpr<String> objFunction;
   private OptSense sense;
   private Iterable<FluxConstraints> constraintSource;
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Creates a new <code>CvFbaOptProcess</code>.
    * @param computer is the fba optimizer to run
    * @throws NullPointerException if the computer is <code>null</code>
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public CvFbaOptProcess(FbaOptimizer<F> computer)
      {
      Util.nullCheck(computer);
      this.computer = computer;
      progress = new DiscreteProgressMonitor();
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Returns the fluxome of the fba optimizer.
    * @return {@inheritDoc}
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public F getFluxome()
      {
      return computer.getFluxome();
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Returns the objective function to use.
    * @return the objective function to use
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public MathExpr<String> getObjectiveFunction()
      {
      return objFunction;
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Returns the optimization sense used.
    * @return the optimization sense used
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public OptSense getOptimizationSense()
      {
      return sense;
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Sets the objective function to use.
    * @param objective is the objective function to use
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public void setObjectiveFunction(MathExpr<String> objective)
      {
      // Stored without validation; a null value is reported by run.
      objFunction = objective;
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Sets the optimization sense used.
    * @param sense is the optimization sense used
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public void setOptimizationSense(OptSense sense)
      {
      this.sense = sense;
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Sets the constraint source to use.
    * @param constraintSource is the constraint source to use
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public void setConstraintSource(Iterable<FluxConstraints> constraintSource)
      {
      this.constraintSource = constraintSource;
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * @return a stateless progress monitor of this process
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public ProgressMonitor getProgress()
      {
      return progress.asUnmodifiable();
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   // Ensures all appropriate values have been set before running.
   ////////////////////////////////////////////////////////////////////////////////////////
   private void checkState()
      {
      // Checked in order of sense, objective, then source. The first one missing decides the
      // message.
      if(sense == null) {
         final String s = "An optimization sense was never set.";
         throw new IllegalStateException(s);
         }
      if(objFunction == null) {
         final String s = "An objective function was never set.";
         throw new IllegalStateException(s);
         }
      if(constraintSource == null) {
         final String s = "A constraints source was never set.";
         throw new IllegalStateException(s);
         }
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Runs this process; the constraint source is iterated over and used to set constraints
    * before each optimization. Each optimization is used to create <code>Results</code>
    * which are then passed to the <code>ResultsManager</code>.
    * @param resultsManager is where the <code>Results</code> are written
    * @throws IllegalStateException if no optimization sense was ever set
    * @throws IllegalStateException if no objective function was ever set
    * @throws IllegalStateException if no constraint source was ever set
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public void run(ResultsManager<FbaOptimizer<F>.Results> resultsManager)
      {
      checkState();
      try {
         // Reset on every run, so the count covers only the current run.
         progress.resetCount();
         progress.start();
         runProcess(resultsManager);
         progress.stop();
         }
      catch(RuntimeException ex) {
         if(!progress.stopped()) {
            progress.stop();
            }
         throw ex;
         }
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   // Runs the cvExperiment process.
   ////////////////////////////////////////////////////////////////////////////////////////
   private void runProcess(ResultsManager<FbaOptimizer<F>.Results> rm)
      {
      // One optimisation per constraint set, so the number of results equals the number of sets.
      // No break point is emitted between sets.
      for(FluxConstraints constraints : constraintSource) {
         // Each set is applied, optimised and then undone, so the sets do not accumulate. The set
         // is undone even if getOptimal throws.
         setConstraints(constraints);
         try {
            final FbaOptimizer<F>.Results results = computer.getOptimal(objFunction, sense);
            rm.addData(results);         
            }
         finally {
            restoreConstraints(constraints);
            }
         // Incremented after the restore, so the count covers only completed rounds.
         progress.increment();
         }
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   // Sets the constraints in the computer.
   ////////////////////////////////////////////////////////////////////////////////////////
   private void setConstraints(FluxConstraints fc)
      {
      // Thin wrapper; the static helper applies both flux and expression constraints.
      AbstractCvFbaOptProcess.setConstraints(fc, computer);
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   // Restores the constraints in the computer.
   ////////////////////////////////////////////////////////////////////////////////////////
   private void restoreConstraints(FluxConstraints fc)
      {
      AbstractCvFbaOptProcess.restoreConstraints(fc, computer);
      }
   
   }
