/*
 * Stands in for ilog.concert.IloException of IBM ILOG CPLEX (Concert Technology), which no
 * registry serves: the checked exception of the CPLEX stand-in.
 */
package ilog.concert;

public class IloException extends Exception {

    private static final long serialVersionUID = 1L;

    public IloException(String message) {
        super(message);
    }
}
