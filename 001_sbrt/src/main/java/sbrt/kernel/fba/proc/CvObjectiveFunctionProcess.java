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
 * for each set of constraints in the constraint source and each objective function in the
 * objective function source.
 * 
 * @param <F>
 *       is the object type to run the <code>FbaOptimizer</code> against
 */
///////////////////////////////////////////////////////////////////////////////////////////
public final class CvObjectiveFunctionProcess<F extends Fluxome>
   extends FbaProcess<F, FbaOptimizer<F>.Results>
   implements MonitoredProcess<FbaOptimizer<F>.Results>
   {
   
   /**
    * A single sense applies to every objective in the source.
    */
   private final FbaOptimizer<F> computer;
   private final DiscreteProgressMonitor progress;
   private Iterable<FluxConstraints> constraintSource;
   /**
    * The wildcard accepts an iterable of any MathExpr<String> subtype. It is iterated once per
    * constraint set, so it must yield its elements again each time.
    */
   private Iterable<? extends MathExpr<String>> objectiveSource;
   private OptSense sense;
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Creates a new <code>CvObjectiveFunctionProcess</code>.
    * @param computer is the fba optimizer to run
    * @throws NullPointerException if the computer is <code>null</code>
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public CvObjectiveFunctionProcess(FbaOptimizer<F> computer)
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
    * Sets the objective function source to use.
    * @param objectiveSource is the objective function source to use
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public void setObjectiveFunctionSource(Iterable<? extends MathExpr<String>> objectiveSource)
      {
      // Stored without a null check; a missing source is reported by run.
      this.objectiveSource = objectiveSource;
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
      // Checked in order of sense, objective source, then constraint source. The first one missing
      // decides the message.
      if(sense == null) {
         final String s = "An optimization sense was never set.";
         throw new IllegalStateException(s);
         }
      if(objectiveSource == null) {
         final String s = "An objective function source was never set.";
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
    * before each round of optimizations. Each objective function is used to create
    * <code>Results</code> which are then passed to the <code>ResultsManager</code> before
    * the <code>breakPoint()</code> is called on the manager.
    * @param resultsManager is where the <code>Results</code> are written
    * @throws IllegalStateException if no optimization sense was ever set
    * @throws IllegalStateException if no objective function source was ever set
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
   private void runProcess(ResultsManager<FbaOptimizer<F>.Results> resultsManager)
      {
      // Outer loop over constraints, inner loop over objectives. For example, 2 constraint sets
      // and 3 objectives give 6 results and 2 break points. Progress counts optimisations.
      for(FluxConstraints constraints : constraintSource) {
         // Stays applied for every objective in this round, and is restored below even if
         // getOptimal throws.
         AbstractCvFbaOptProcess.setConstraints(constraints, computer);
         try {
            for(MathExpr<String> objFunction : objectiveSource) {
               final FbaOptimizer<F>.Results results = computer.getOptimal(objFunction, sense);
               resultsManager.addData(results);
               progress.increment();
               }
            }
         finally {
            // Restored before the break point, so the next round starts from the computer's own
            // constraints.
            AbstractCvFbaOptProcess.restoreConstraints(constraints, computer);
            }
         // Marks the end of the results for one constraint set.
         resultsManager.breakPoint();         
         }
      }
   
   }
