package sbrt.kernel.fba.proc;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.CdHarFluxComp;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.ExceededLimitException;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

/**
 * Runs the computer once per iteration, one flux vector each time. Fails with
 * ExceededLimitException once the wasted moves summed over all iterations exceed the maximum.
 */
public final class CdHarFluxVectorProcess<F extends Fluxome>
   extends FbaProcess<F, CdHarFluxComp<F>.Results>
   implements MonitoredProcess<CdHarFluxComp<F>.Results>
   {
   
   private final CdHarFluxComp<F> computer;
   private final PercentProgressMonitor progress;
   /**
    * -1 marks "never set". The setters accept only values of 0 or more, so a negative value here
    * always means unset.
    */
   private int iterations;
   private int maxWastedMoves;
   private int pointsPerPoint;
   
   
   /**
    * Creates a new <code>CdHarFluxVectorProcess</code>.
    */
   public CdHarFluxVectorProcess(CdHarFluxComp<F> computer)
      {
      Util.nullCheck(computer);
      this.computer = computer;
      this.progress = new PercentProgressMonitor();
      iterations = -1;
      maxWastedMoves = -1;
      pointsPerPoint = -1;
      }
   
   /**
    * Sets the number of flux vectors that this process will generate.
    * @param iterations is the number of flux vectors to generate
    */
   public void setIterations(int iterations)
      {
      if(iterations < 0) {
         final String s = "iterations is less than 0: " + iterations;
         throw new IllegalArgumentException(s);
         }
      this.iterations = iterations;
      }
   
   /**
    * Sets the maximum number of invalid points to continue generating.
    * @param maxWastedMoves is the maximum of invalid points to continue generating
    */
   public void setMaxWastedMoves(int maxWastedMoves)
      {
      if(maxWastedMoves < 0) {
         final String s = "maxWastedMoves is less than 0: " + maxWastedMoves;
         throw new IllegalArgumentException(s);
         }
      this.maxWastedMoves = maxWastedMoves;
      }
   
   /**
    * Sets the number of valid points per starting point this process will generate.
    * @param pointsPerPoint is the number of valid points per starting point
    */
   public void setPointsPerPoint(int pointsPerPoint)
      {
      if(pointsPerPoint < 0) {
         final String s = "pointsPerPoint is less than 0: " + pointsPerPoint;
         throw new IllegalArgumentException(s);
         }
      this.pointsPerPoint = pointsPerPoint;
      }
   
   /**
    * @return the number of flux vectors this process will generate
    */
   public int getIterations()
      {
      // An unset value is reported as 0, so callers never see the -1 marker.
      return (iterations < 0) ? 0 : iterations;
      }
   
   /**
    * @return the maximum number of wasted moves allowed
    */
   public int getMaxWastedMoves()
      {
      return (maxWastedMoves < 0) ? 0 : maxWastedMoves;
      }
   
   /**
    * @return the number of valid points sampled per starting point of flux vector 
    */
   public int getPointsPerPoint()
      {
      return (pointsPerPoint < 0) ? 0 : pointsPerPoint;
      }
   
   /**
    * {@inheritDoc}
    */
   public F getFluxome()
      {
      return computer.getFluxome();
      }
   
   /**
    * @return a stateless progress monitor of this process
    */
   public ProgressMonitor getProgress()
      {
      return progress.asUnmodifiable();
      }
   
   /**
    * Ensures all appropriate values have been set before running.
    */
   private void checkState()
      {
      if(iterations < 0) {
         final String s = "The number of iterations was never set.";
         throw new IllegalStateException(s);
         }
      if(maxWastedMoves < 0) {
         final String s = "The maximum number of wasted moves was never set.";
         throw new IllegalStateException(s);
         }
      if(pointsPerPoint < 0) {
         final String s = "The number of points per point was never set.";
         throw new IllegalStateException(s);
         }
      }
   
   /**
    * Runs this process; each flux vector is used to create <code>Results</code>
    * which are then passed to the <code>ResultsManager</code>.
    */
   public void run(ResultsManager<CdHarFluxComp<F>.Results> resultsManager)
      {
      checkState();
      try {
         progress.resetCount();
         // The total equals the number of increments runProcess makes when it finishes normally.
         progress.setTotal(iterations);
         progress.start();
         runProcess(resultsManager);
         progress.complete();
         progress.stop();
         }
      catch(RuntimeException ex) {
         if(!progress.stopped()) {
            progress.stop();
            }
         throw ex;
         }
      }
   
   /**
    * Generates the flux vectors, failing once the wasted moves exceed the maximum.
    */
   private final void runProcess(ResultsManager<CdHarFluxComp<F>.Results> rm)
      {
      int totalWastedMoves = 0;
      // Pushed into the computer at the start of every run, so a value changed between runs takes
      // effect.
      computer.setPointsPerPoint(pointsPerPoint);
      // With zero iterations no results are produced.
      for(int i = 0; i < iterations; i++) {
         final CdHarFluxComp<F>.Results results = computer.run();
         // The sum runs over the whole run, not per iteration. For example, with a maximum of 5
         // and 2 wasted moves per result, the third iteration reaches 6 and throws.
         totalWastedMoves += results.unchangedFreeVariables();
         // Strictly greater: a total equal to the maximum is allowed. A maximum of 0 allows no
         // wasted moves at all. The failing iteration's results are not added, but earlier ones
         // are already in the manager.
         if(totalWastedMoves > maxWastedMoves) {
            throw new ExceededLimitException();
            }
         rm.addData(results);         
         progress.increment();
         }
      }
   }
