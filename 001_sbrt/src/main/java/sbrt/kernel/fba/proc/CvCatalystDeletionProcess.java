package sbrt.kernel.fba.proc;

import java.util.Set;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.CatalyzedFluxome;
import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.fba.comp.RxnDeletionComputer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

///////////////////////////////////////////////////////////////////////////////////////////////
/**
 * This class is a {@link MonitoredProcess} that will run the given <code>FbaOptimizer</code>
 * for each set of constraints in the constraint source and for each deletion of a catalyst in
 * the deletion source.
 * 
 * @param <F>
 *       is the object type to run the <code>FbaOptimizer</code> against
 */
///////////////////////////////////////////////////////////////////////////////////////////////
public final class CvCatalystDeletionProcess<F extends CatalyzedFluxome>
   extends FbaProcess<F, FbaOptimizer<F>.Results>
   implements MonitoredProcess<FbaOptimizer<F>.Results>
   {
   
   /**
    * Objective, sense and zero cutoff are held by this computer. The accessors below forward to
    * it.
    */
   private final RxnDeletionComputer<F> computer;
   private final DiscreteProgressMonitor progress;
   private Iterable<FluxConstraints> constraintSource;
   /**
    * Iterated once for every constraint set, so it must yield its elements again on each
    * iteration. An iterable that yields only once gives deletions for the first constraint set
    * alone.
    */
   private Iterable<Set<String>> deletionSource;
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Creates a new <code>CvCatalystDeletionProcess</code>.
    * @param computer is the <code>FbaOptimizer</code> to run
    * @throws NullPointerException if the computer is <code>null</code>
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public CvCatalystDeletionProcess(RxnDeletionComputer<F> computer)
      {
      Util.nullCheck(computer);
      this.computer = computer;
      this.progress = new DiscreteProgressMonitor();
      }
   
   /**
    * The cast to F is unchecked. At runtime it checks only the erased bound, CatalyzedFluxome.
    */
   @SuppressWarnings("unchecked")
   ////////////////////////////////////////////////////////////////////////////////////////
   /*
    * Returns the fluxome of the computer.
    * @return the fluxome of the computer
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public F getFluxome()
      {
      final F f = (F) computer.getFluxome();
      return f;
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /*
    * Returns the zero cutoff used.
    * @return the zero cutoff used
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public double getZeroCutoff()
      {
      return computer.getZeroCutoff();
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /*
    * Returns the objective function to use.
    * @return the objective function to use
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public MathExpr<String> getObjectiveFunction()
      {
      return computer.getObjectiveFunction();
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /*
    * Returns the optimization sense used.
    * @return the optimization sense used
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public OptSense getOptimizationSense()
      {
      return computer.getOptimizationSense();
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /*
    * Sets the objective function to use.
    * @param objective is the objective function to use
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public void setObjectiveFunction(MathExpr<String> objective)
      {
      computer.setObjectiveFunction(objective);
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /*
    * Sets the optimization sense used.
    * @param sense is the optimization sense used
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public void setOptimizationSense(OptSense sense)
      {
      computer.setOptimizationSense(sense);
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Set the zero cutoff to use when detecting 0 flux values.
    * @param zeroCutoff is the zero cutoff to use
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public void setZeroCutoff(double zeroCutoff)
      {
      computer.setZeroCutoff(zeroCutoff);
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Sets the catalyst deletion source.
    * @param deletionSource is the deletion source to use
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public void setCatalystDeletionSource(Iterable<Set<String>> deletionSource)
      {
      // Stored without a null check; a missing source is reported by run.
      this.deletionSource = deletionSource;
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
   // Ensures all appropriate values have been set before running.
   ////////////////////////////////////////////////////////////////////////////////////////
   private void checkState()
      {
      // The deletion source is checked first, so when both sources are missing its message is the
      // one thrown.
      if(deletionSource == null) {
         final String s = "An catalyst deletion source was never set.";
         throw new IllegalStateException(s);
         }
      if(constraintSource == null) {
         final String s = "A constraint source was never set.";
         throw new IllegalStateException(s);
         }
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /*
    * @return a stateless progress monitor of this process
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public ProgressMonitor getProgress()
      {
      return progress.asUnmodifiable();
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Runs this process; the constraint source is iterated over and used to set constraints
    * before each round of deletions. Each deletion is used to create
    * <code>Results</code> which are then passed to the <code>ResultsManager</code> before the
    * <code>breakPoint()</code> is called on the manager.
    * @param resultsManager is where the <code>Results</code> are written
    * @throws IllegalStateException if no deletion source was ever set
    * @throws IllegalStateException if no constraint source was ever set
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public void run(ResultsManager<FbaOptimizer<F>.Results> resultsManager)
      {
      // Runs before the try block, so a missing source throws before the monitor is started.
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
   // Runs this process (see public run message for details).
   ////////////////////////////////////////////////////////////////////////////////////////
   private void runProcess(ResultsManager<FbaOptimizer<F>.Results> rm)
      {
      // Outer loop over constraints, inner loop over deletions. For example, 3 constraint sets and
      // 4 deletion sets give 12 results and 3 break points. Progress counts deletions, not
      // constraint sets.
      for(FluxConstraints constraints : constraintSource) {
         // These constraints stay applied for every deletion in this round, and are restored
         // below even if a deletion throws.
         AbstractCvFbaOptProcess.setConstraints(constraints, computer);
         try {
            for(Set<String> catalysts : deletionSource) {
               // Recomputed in each round against the computer's current fluxome.
               final Set<String> names = CatalystDeletionProcess.getRxnNames(catalysts, computer.getFluxome());
               // Checked against this round's constraints, before the deletion is computed.
               checkForConflict(constraints, names);
               final FbaOptimizer<F>.Results results = computer.delete(names);
               rm.addData(results);
               progress.increment();
               }
            }
         finally {
            // Restored before the break point, so the next round starts from the computer's own
            // constraints, not from this round's.
            AbstractCvFbaOptProcess.restoreConstraints(constraints, computer);
            }
         // Marks the end of the results for one constraint set.
         rm.breakPoint();
         }
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   // Checks for conflict between deletion names and constraints.
   ////////////////////////////////////////////////////////////////////////////////////////
   private void checkForConflict(FluxConstraints fc, Set<String> set2)
      {
      CvRxnDeletionProcess.checkForConflict(fc, set2);
      }
   
   }
