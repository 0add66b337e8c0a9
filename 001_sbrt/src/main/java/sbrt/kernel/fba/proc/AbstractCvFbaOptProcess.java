/*
 * Static helpers apply one FluxConstraints set to a FluxCvComputer and later pass its reaction
 * names and expressions back for restoring; the processes here call restoreConstraints on the same
 * set, in a finally block, after each setConstraints.
 */
package sbrt.kernel.fba.proc;

import java.util.Set;

import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FluxCvComputer;
import sbrt.kernel.math.MathExpr;

public abstract class AbstractCvFbaOptProcess<F extends Fluxome, R>
   extends FbaProcess<F, R>
   {
   
   public static void setConstraints(FluxConstraints constraints, FluxCvComputer<?> computer)
      {
      computer.setFluxConstraints(constraints.getFluxConstraints());
      computer.setRxnExprConstraints(constraints.getExprConstraints());
      }
   
   public static void restoreConstraints(FluxConstraints constraints, FluxCvComputer<?> computer)
      {
      // Only the keys are passed, so the restore covers exactly the reactions and expressions that
      // setConstraints applied for this set.
      Set<String> rxnNames = constraints.getFluxConstraints().keySet();
      computer.restoreFluxConstraints(rxnNames);
      Set<MathExpr<String>> exprs = constraints.getExprConstraints().keySet();
      computer.restoreRxnExprConstraints(exprs);
      }
   
   }
