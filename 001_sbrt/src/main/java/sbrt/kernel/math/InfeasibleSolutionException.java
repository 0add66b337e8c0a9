/*
 * Unchecked exception that records a direction object together with an optional message or cause.
 */
package sbrt.kernel.math;

import sbrt.kernel.utilities.Util;

public class InfeasibleSolutionException extends RuntimeException {
    
   
	private static final long serialVersionUID = 1L;
	private final Object direction;
   
   public InfeasibleSolutionException(Object direction) {
       // The direction's toString becomes the message, so a null direction fails here with
       // NullPointerException.
       super(direction.toString());
       this.direction = direction;
   }
   
   public InfeasibleSolutionException(Object direction, String message) {
       super(message);
       Util.nullCheck(direction);
       this.direction = direction;
   }
   
   public InfeasibleSolutionException(Object direction, Throwable cause) {
       // With only a cause, the message is taken from the cause, as Throwable defines it.
       super(cause);
       Util.nullCheck(direction);
       this.direction = direction;
   }
   
   public InfeasibleSolutionException(Object direction, String message, Throwable cause) {
       super(message, cause);
       Util.nullCheck(direction);
       this.direction = direction;
   }
   
   public Object getDirection() {
       return direction;
   }
}
