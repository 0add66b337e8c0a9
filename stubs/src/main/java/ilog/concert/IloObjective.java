/*
 * Stands in for ilog.concert.IloObjective of IBM ILOG CPLEX (Concert Technology), which no
 * registry serves: the expression to optimize and its sense.
 */
package ilog.concert;

public class IloObjective {

    public IloLinearNumExpr expr = new IloLinearNumExpr();
    public IloObjectiveSense sense;

    public IloObjective(IloObjectiveSense sense) {
        this.sense = sense;
    }

    public void setExpr(IloLinearNumExpr expr) throws IloException {
        this.expr = expr;
    }

    public void setSense(IloObjectiveSense sense) throws IloException {
        this.sense = sense;
    }
}
