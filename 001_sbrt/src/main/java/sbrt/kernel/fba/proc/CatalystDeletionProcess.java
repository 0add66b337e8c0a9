package sbrt.kernel.fba.proc;

import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.CatalyzedFluxome;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.fba.comp.RxnDeletionComputer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

///////////////////////////////////////////////////////////////////////////////////////////
/**
* This class is a {@link MonitoredProcess} that will run the given <code>FbaOptimizer</code>
* in order to delete each catalyst in the deletion source.
* 
* @param <F>
*       is the object type to run the <code>FbaOptimizer</code> against
*/
///////////////////////////////////////////////////////////////////////////////////////////
public final class CatalystDeletionProcess<F extends CatalyzedFluxome>
   extends FbaProcess<F, FbaOptimizer<F>.Results>
   implements MonitoredProcess<FbaOptimizer<F>.Results>
   {
   
   /**
    * Objective function, sense and zero cutoff are held by this computer, not by this process. The
    * getters and setters below forward to it.
    */
   private final RxnDeletionComputer<F> computer;
   private final DiscreteProgressMonitor progress;
   /**
    * Each element is one set of catalyst names, deleted together in a single optimisation. Null
    * until set; run rejects null.
    */
   private Iterable<Set<String>> deletionSource;
   
   ////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Creates a new <code>CatalystDeletionProcess</code>.
    * @param computer is the <code>FbaOptimizer</code> to run
    * @throws NullPointerException if the computer is <code>null</code>
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public CatalystDeletionProcess(RxnDeletionComputer<F> computer)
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
    * Sets the catalyst deletion source.
    * @param deletionSource is the deletion source to use
    */
   ////////////////////////////////////////////////////////////////////////////////////////
   public void setCatalystDelSource(Iterable<Set<String>> deletionSource)
      {
      // The reference is stored without a null check; a missing source is reported by run. It is
      // iterated afresh on each run.
      this.deletionSource = deletionSource;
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
   // Ensures all appropriate values have been set before running.
   ////////////////////////////////////////////////////////////////////////////////////////
   private void checkState()
      {
      // Only the deletion source is checked here. Objective, sense and cutoff live in the computer
      // and are not checked.
      if(deletionSource == null) {
         final String s = "An catalyst deletion source was never set.";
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
    * Runs this process; each deletion is used to create <code>Results</code> which are
    * then passed to the <code>ResultsManager</code>.
    * @param resultsManager is where the <code>Results</code> are written
    * @throws IllegalStateException if no deletion source was ever set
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
         // Only RuntimeException is handled. The monitor is stopped if it is still running, then
         // the same exception is rethrown.
         if(!progress.stopped()) {
            progress.stop();
            }
         throw ex;
         }
      }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   // Runs the deletion process; each deletion yields a new set of results.
   ////////////////////////////////////////////////////////////////////////////////////////
   private void runProcess(ResultsManager<FbaOptimizer<F>.Results> rm)
      {
      // One result per element, added in the order the source yields them. Progress advances once
      // per element.
      for(Set<String> catalysts : deletionSource) {
         // Reaction names are looked up against the computer's current fluxome on every iteration.
         final Set<String> names = getRxnNames(catalysts, computer.getFluxome());
         final FbaOptimizer<F>.Results results = computer.delete(names);
         rm.addData(results);
         progress.increment();
         }
      }
   
   
   ////////////////////////////////////////////////////////////////////////////////////////
   // Returns the names of all reactions for which the given catalysts are required.
   ////////////////////////////////////////////////////////////////////////////////////////
   public static Set<String> getRxnNames(Set<String> catalysts, CatalyzedFluxome fluxome)
   {
      // A TreeSet keeps the names sorted and free of duplicates.
      final Set<String> allRxnNames = new TreeSet<String>();
      for(String rxnName : fluxome.getRxnNames()) {
         if(fluxome.areReqCatalysts(catalysts, rxnName)) {
            allRxnNames.add(rxnName);
            }
         }
      return allRxnNames;
      }
   
   }
