/*
 * Stands in for ilog.concert.IloNumVar of IBM ILOG CPLEX (Concert Technology), which no registry
 * serves: a continuous variable with its bounds.
 */
package ilog.concert;

public class IloNumVar {

    public final String name;
    public double lb;
    public double ub;

    public IloNumVar(double lb, double ub, String name) {
        this.lb = lb;
        this.ub = ub;
        this.name = name;
    }

    public void setLB(double lb) throws IloException {
        this.lb = lb;
    }

    public void setUB(double ub) throws IloException {
        this.ub = ub;
    }
}
