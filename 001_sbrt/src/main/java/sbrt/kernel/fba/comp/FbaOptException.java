package sbrt.kernel.fba.comp;

import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.math.optimization.ProgramSolverStatus;
import sbrt.kernel.utilities.Util;

/**
 * Indicates that the program solver did not determine that the program has
 * an optimal solution.
 */
public class FbaOptException extends RuntimeException {
  private static final long serialVersionUID = 1L;
  
  private final MathExpr<?> objectiveFunction;
  private final OptSense sense;
  private final ProgramSolverStatus status;
  
  /**
   * Create a new exception for the given program that could not be solved.
   * @param expr the objective function, which cannot be null
   * @param sense the optimization sense, which cannot be null
   * @param status the status, which cannot be null
   */
  public FbaOptException(MathExpr<?> expr, OptSense sense, ProgramSolverStatus status) {
    // A null extra message means getMessage appends no second sentence.
    this(expr, sense, status, null);
  }
  
  /**
   * Create an exception with an additional message for the given objective
   * that could not be solved.
   * @param expr the objective function, which cannot be null
   * @param sense the optimization sense, which cannot be null
   * @param status the status, which cannot be null
   * @param additionalMessage the originally reported message, which can be null
   * if none was available
   */
  public FbaOptException(MathExpr<?> expr, OptSense sense, ProgramSolverStatus status, String additionalMessage) {
    // The message is built before the null checks, since super must come first. String
    // concatenation renders a null argument as "null", and the checks that follow then reject it.
    super(getMessage(expr, sense, status, additionalMessage));
    Util.nullCheck(expr);
    Util.nullCheck(sense);
    Util.nullCheck(status);
    
    objectiveFunction = expr;
    this.sense = sense;
    this.status = status;
  }
  
  /**
   * Get this exception's objective function.
   * @return the function
   */
  public MathExpr<?> getObjFunction() {
    return objectiveFunction;
  }
  
  /**
   * Get the optimization sense used for this exception.
   * @return the sense
   */
  public OptSense getSense() {
    return sense;
  }
  
  /**
   * Get the status of this exception's program.
   * @return the status
   */
  public ProgramSolverStatus getStatus() {
    return status;
  }
  
  private static String getMessage(MathExpr<?> expr, OptSense sense, ProgramSolverStatus status, String addMsg) {
    String msg = "The program solver was unable to find an optimal solution for " +
      "the problem '" + sense + ": " + expr + "'. Its status is '" + status + "'.";
    // The "also reported" sentence is appended only when a message was given.
    if(addMsg != null) {
      msg = msg + " The following was also reported: " + addMsg;
    }
    return msg;
  }
}
