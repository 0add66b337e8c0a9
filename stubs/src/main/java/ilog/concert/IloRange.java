/*
 * Stands in for ilog.concert.IloRange of IBM ILOG CPLEX (Concert Technology), which no registry
 * serves: the constraint lb <= expr <= ub.
 */
package ilog.concert;

public class IloRange {

    public final String name;
    public final IloLinearNumExpr expr;
    public double lb;
    public double ub;

    public IloRange(double lb, IloLinearNumExpr expr, double ub, String name) {
        this.lb = lb;
        this.expr = expr;
        this.ub = ub;
        this.name = name;
    }

    public void setBounds(double lb, double ub) throws IloException {
        this.lb = lb;
        this.ub = ub;
    }
}
