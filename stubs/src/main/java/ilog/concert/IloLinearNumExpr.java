/*
 * Stands in for ilog.concert.IloLinearNumExpr of IBM ILOG CPLEX (Concert Technology), which no
 * registry serves: a sum of coefficient times variable terms plus a constant.
 */
package ilog.concert;

import java.util.LinkedHashMap;
import java.util.Map;

public class IloLinearNumExpr {

    public final Map<IloNumVar, Double> terms = new LinkedHashMap<>();
    public double constant;

    /** Adds the term; a variable added twice gets the sum of its coefficients. */
    public void addTerm(double coef, IloNumVar var) throws IloException {
        terms.merge(var, coef, Double::sum);
    }

    public void setConstant(double constant) throws IloException {
        this.constant = constant;
    }
}
