package sbrt.kernel.fba.proc;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FluxIntervalComputer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.Interval;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

/**
 * A process for computing the interval through which the magnitude of a metabolic reaction flux can vary,
 * in a constrained space.
 *
 * @param <F> is the type of the fluxome to be analyzed
 */
public final class CvFluxIntervalProcess<F extends Fluxome>
   extends AbstractCvFbaOptProcess<F, Map<String, Interval>>
   implements MonitoredProcess<Map<String, Interval>>
   {
   /**
    * Constraint handling comes from AbstractCvFbaOptProcess through inheritance, which is why
    * runProcess calls it unqualified.
    */
   private final FluxIntervalComputer<F> computer;
   private final DiscreteProgressMonitor progress;
   private Set<String> reactionNames;
   private Iterable<FluxConstraints> constraintSource;

   /**
    * Creates a new CvFluxIntervalProcess
    * @param computer is the process performing the actual interval identification
    */
   public CvFluxIntervalProcess(FluxIntervalComputer<F> computer)
      {
      Util.nullCheck(computer);
      this.computer = computer;
      progress = new DiscreteProgressMonitor();
      }

   @Override
   public F getFluxome()
      {
      return computer.getFluxome();
      }
   
   @Override
   public ProgressMonitor getProgress()
      {
      return progress.asUnmodifiable();
      }

   /**
    * Defines the set of constraints to be tested on the model.
    * @param constraintSource is an iterable collection of sets of constraints to be applied in a given model run.
    */
   public void setConstraintSource(Iterable<FluxConstraints> constraintSource)
      {
      // The only source setter in these processes that rejects null at once.
      Util.nullCheck(constraintSource);
      this.constraintSource = constraintSource;
      }

   /**
    * Defines the set of reaction IDs to be assessed. If a reaction ID is not present in the fluxome
    * of the computer, the input is rejected with an <code>IllegalArgumentException</code>.
    * @param reactionNames is a list of reaction IDs to be used.
    */
   public void setReactionNames(Collection<String> reactionNames)
      {
      // Each call replaces the previous set. Names are sorted and duplicates collapse. A null
      // collection fails in the loop with NullPointerException.
      Set<String> names = new TreeSet<String>();
      for (String rxn : reactionNames)
         {
         // Names are checked against the computer's fluxome as it is at the time of this call.
         if (!computer.getFluxome().isRxnName(rxn))
            {
            final String s = "The reaction '" + rxn + "' does not exist in the fluxome provided.";
            throw new IllegalArgumentException(s);
            }
         names.add(rxn);
         }
      this.reactionNames = names;
      }

   // Ensures all appropriate values have been set before running.
   private void checkState()
      {
      // An empty set passes this check; only null is rejected.
      if (reactionNames == null)
         {
         final String s = "No reaction names were provided.";
         throw new IllegalStateException(s);
         }
      if (constraintSource == null)
         {
         final String s = "A constraint source was never set.";
         throw new IllegalStateException(s);
         }

      }

   @Override
   public void run(ResultsManager<Map<String, Interval>> resultsManager)
      {
      checkState();
      try {
         progress.resetCount();
         progress.start();
         runProcess(resultsManager);
         progress.stop();
         }
      catch (RuntimeException ex) {
         if (!progress.stopped())
            {
            progress.stop();
            }
         throw ex;
         }
      }
   
   // Runs the process
   private void runProcess(ResultsManager<Map<String, Interval>> rm)
      {
      // One interval map per constraint set, with no break point between sets. The constraints
      // are restored even if getIntervals throws.
      for (FluxConstraints constraints : constraintSource)
         {
         setConstraints(constraints, computer);
         try {
            // All names are handed over at once, so one call covers every reaction for this
            // constraint set.
            final Map<String, Interval> fluxIntervals = computer.getIntervals(reactionNames);
            rm.addData(fluxIntervals);
            }
         finally {
            restoreConstraints(constraints, computer);
            }
         progress.increment();
         }
      }
   }
