/*
 * Stands in for ilog.cplex.IloCplex of IBM ILOG CPLEX, which no registry serves. The model is
 * kept here and solve() hands the linear program to the simplex solver of Apache Commons Math;
 * status, objective value and values come from its answer. Of the parameters (setParam and a
 * parameter file), solve() applies those its simplex has a counterpart for: CPX_PARAM_ITLIM as the
 * iteration limit and CPX_PARAM_EPOPT as the optimality tolerance; the others have no effect.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloLPMatrix;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloObjective;
import ilog.concert.IloObjectiveSense;
import ilog.concert.IloRange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NoFeasibleSolutionException;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.PivotSelectionRule;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.linear.UnboundedSolutionException;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

public class IloCplex {

    public enum Status {
        Optimal, Feasible, Infeasible, InfeasibleOrUnbounded, Unbounded, Bounded, Unknown, Error
    }

    public enum BooleanParam {
        PreInd
    }

    private final List<IloLPMatrix> matrices = new ArrayList<>();
    private IloObjective objective;
    private final Map<String, String> params = new HashMap<>();
    private OutputStream out;

    private Status status = Status.Unknown;
    private double objValue;
    private Map<IloNumVar, Double> values;

    /**
     * Unlike the CPLEX constructor, which loads the native library and can fail for want of a
     * license, this one does nothing.
     */
    public IloCplex() throws IloException {
    }

    /** Where solve() logs its outcome; null logs nothing. */
    public void setOut(OutputStream out) {
        this.out = out;
    }

    public void setParam(BooleanParam param, boolean value) throws IloException {
        params.put(param.name(), String.valueOf(value));
    }

    /** Reads "name value" lines of a parameter file; the first line is the file's title. */
    public void readParam(String fileName) throws IloException {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(fileName));
        } catch (IOException e) {
            throw new IloException("Could not read the parameter file '" + fileName + "': " + e);
        }
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            String[] nameValue = line.trim().split("\\s+", 2);
            if (nameValue.length == 2) {
                params.put(nameValue[0], nameValue[1]);
            }
        }
    }

    public IloLPMatrix addLPMatrix() throws IloException {
        IloLPMatrix matrix = new IloLPMatrix();
        matrices.add(matrix);
        return matrix;
    }

    public IloObjective addObjective(IloObjectiveSense sense) throws IloException {
        objective = new IloObjective(sense);
        return objective;
    }

    public void clearModel() throws IloException {
        matrices.clear();
        objective = null;
        status = Status.Unknown;
        values = null;
    }

    /** A range that is not yet in the model. */
    public IloRange range(double lb, double ub, String name) throws IloException {
        return new IloRange(lb, new IloLinearNumExpr(), ub, name);
    }

    /** A variable that is not yet in the model. */
    public IloNumVar numVar(double lb, double ub, String name) throws IloException {
        return new IloNumVar(lb, ub, name);
    }

    public IloLinearNumExpr linearNumExpr() throws IloException {
        return new IloLinearNumExpr();
    }

    /** A range of the given expression that is not yet in the model. */
    public IloRange range(double lb, IloLinearNumExpr expr, double ub) throws IloException {
        return new IloRange(lb, expr, ub, null);
    }

    /** The rows of the model: the rows of the matrices, each once. */
    private Set<IloRange> rows() {
        Set<IloRange> rows = new LinkedHashSet<>();
        for (IloLPMatrix m : matrices) {
            rows.addAll(m.rows);
        }
        return rows;
    }

    /** The variables of the model, matrix columns first, numbered from 0. */
    private Map<IloNumVar, Integer> variables(Set<IloRange> rows) {
        Map<IloNumVar, Integer> vars = new LinkedHashMap<>();
        for (IloLPMatrix m : matrices) {
            for (IloNumVar v : m.columns) {
                vars.putIfAbsent(v, vars.size());
            }
        }
        for (IloRange r : rows) {
            for (IloNumVar v : r.expr.terms.keySet()) {
                vars.putIfAbsent(v, vars.size());
            }
        }
        if (objective != null) {
            for (IloNumVar v : objective.expr.terms.keySet()) {
                vars.putIfAbsent(v, vars.size());
            }
        }
        return vars;
    }

    private static double[] coefficients(IloLinearNumExpr expr, Map<IloNumVar, Integer> vars) {
        double[] c = new double[vars.size()];
        for (Map.Entry<IloNumVar, Double> t : expr.terms.entrySet()) {
            c[vars.get(t.getKey())] += t.getValue();
        }
        return c;
    }

    /**
     * Adds lb <= c x <= ub: one equality if the bounds are equal, else one row per finite bound.
     * The row is first divided by its largest coefficient, so that steep rows stay solvable.
     */
    private static void bound(List<LinearConstraint> constraints, double[] c, double lb, double ub) {
        double scale = 0;
        for (double x : c) {
            scale = Math.max(scale, Math.abs(x));
        }
        if (scale > 0) {
            for (int i = 0; i < c.length; i++) {
                c[i] /= scale;
            }
            lb /= scale;
            ub /= scale;
        }
        if (lb == ub) {
            constraints.add(new LinearConstraint(c, Relationship.EQ, lb));
            return;
        }
        if (!Double.isInfinite(lb)) {
            constraints.add(new LinearConstraint(c, Relationship.GEQ, lb));
        }
        if (!Double.isInfinite(ub)) {
            constraints.add(new LinearConstraint(c, Relationship.LEQ, ub));
        }
    }

    public boolean solve() throws IloException {
        Set<IloRange> rows = rows();
        Map<IloNumVar, Integer> vars = variables(rows);
        List<LinearConstraint> constraints = new ArrayList<>();
        for (IloRange r : rows) {
            double k = r.expr.constant;
            bound(constraints, coefficients(r.expr, vars), r.lb - k, r.ub - k);
        }
        for (Map.Entry<IloNumVar, Integer> v : vars.entrySet()) {
            double[] unit = new double[vars.size()];
            unit[v.getValue()] = 1;
            bound(constraints, unit, v.getKey().lb, v.getKey().ub);
        }
        IloLinearNumExpr expr = objective == null ? new IloLinearNumExpr() : objective.expr;
        GoalType goal = objective != null && objective.sense == IloObjectiveSense.Maximize
                ? GoalType.MAXIMIZE : GoalType.MINIMIZE;
        values = null;
        double epsilon = Double.parseDouble(params.getOrDefault("CPX_PARAM_EPOPT", "1e-6"));
        String itLim = params.getOrDefault("CPX_PARAM_ITLIM", "" + Integer.MAX_VALUE);
        try {
            PointValuePair p = new SimplexSolver(epsilon).optimize(
                    new MaxIter((int) Math.min(Long.parseLong(itLim), Integer.MAX_VALUE)),
                    new LinearObjectiveFunction(coefficients(expr, vars), expr.constant),
                    new LinearConstraintSet(constraints), goal, new NonNegativeConstraint(false),
                    PivotSelectionRule.BLAND);
            // Only Optimal, Infeasible, Unbounded and Unknown are ever set here; CPLEX can also
            // report Feasible or InfeasibleOrUnbounded, which this stub never does.
            status = Status.Optimal;
            objValue = p.getValue();
            values = new HashMap<>();
            for (Map.Entry<IloNumVar, Integer> v : vars.entrySet()) {
                values.put(v.getKey(), p.getPoint()[v.getValue()]);
            }
        } catch (NoFeasibleSolutionException e) {
            status = Status.Infeasible;
        } catch (UnboundedSolutionException e) {
            status = Status.Unbounded;
        } catch (TooManyIterationsException e) {
            status = Status.Unknown;
        }
        if (out != null) {
            // CPLEX writes its whole solve log to this stream; this stub writes one summary line.
            new PrintWriter(out, true).println("Simplex: " + status
                    + (values == null ? "" : ", objective " + objValue));
        }
        return values != null;
    }

    public Status getStatus() throws IloException {
        return status;
    }

    public double getObjValue() throws IloException {
        checkSolution();
        return objValue;
    }

    /** The values of the matrix columns, by position. */
    public double[] getValues(IloLPMatrix matrix) throws IloException {
        checkSolution();
        double[] x = new double[matrix.columns.size()];
        for (int j = 0; j < x.length; j++) {
            x[j] = values.getOrDefault(matrix.columns.get(j), 0.0);
        }
        return x;
    }

    private void checkSolution() throws IloException {
        if (values == null) {
            throw new IloException("No solution exists: the status is " + status + ".");
        }
    }

    /** Writes the model in LP format; other formats are not written. */
    public void exportModel(String fileName) throws IloException {
        // CPLEX picks the format from the extension and also writes MPS and SAV files, among
        // others; this stub refuses every name not ending in .lp, in any letter case.
        if (!fileName.toLowerCase().endsWith(".lp")) {
            throw new IloException("Only LP files (.lp) can be written: " + fileName);
        }
        Set<IloRange> rows = rows();
        Map<IloNumVar, Integer> vars = variables(rows);
        try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(Paths.get(fileName)))) {
            IloLinearNumExpr obj = objective == null ? new IloLinearNumExpr() : objective.expr;
            w.println(objective != null && objective.sense == IloObjectiveSense.Maximize
                    ? "Maximize" : "Minimize");
            w.println(" obj: " + lp(obj, vars) + (obj.constant == 0 ? "" : " + " + obj.constant));
            w.println("Subject To");
            int i = 0;
            for (IloRange r : rows) {
                String row = " " + (r.name == null ? "c" + ++i : r.name) + ": ";
                double lb = r.lb - r.expr.constant;
                double ub = r.ub - r.expr.constant;
                if (lb == ub) {
                    w.println(row + lp(r.expr, vars) + " = " + lb);
                } else if (Double.isInfinite(lb) != Double.isInfinite(ub)) {
                    w.println(row + lp(r.expr, vars) + (Double.isInfinite(lb) ? " <= " + ub : " >= " + lb));
                } else if (!Double.isInfinite(lb)) {
                    w.println(row + lb + " <= " + lp(r.expr, vars) + " <= " + ub);
                }
            }
            w.println("Bounds");
            for (IloNumVar v : vars.keySet()) {
                w.println(" " + (v.lb == Double.NEGATIVE_INFINITY ? "-inf" : v.lb) + " <= "
                        + name(v, vars) + " <= " + (v.ub == Double.POSITIVE_INFINITY ? "+inf" : v.ub));
            }
            w.println("End");
        } catch (IOException e) {
            throw new IloException("Could not write '" + fileName + "': " + e);
        }
    }

    private static String name(IloNumVar v, Map<IloNumVar, Integer> vars) {
        return v.name == null ? "x" + (vars.get(v) + 1) : v.name;
    }

    private static String lp(IloLinearNumExpr expr, Map<IloNumVar, Integer> vars) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<IloNumVar, Double> t : expr.terms.entrySet()) {
            s.append(t.getValue() < 0 ? " - " : " + ").append(Math.abs(t.getValue())).append(' ')
                    .append(name(t.getKey(), vars));
        }
        String e = s.toString().trim();
        return e.isEmpty() ? "0" : e.startsWith("+ ") ? e.substring(2) : e;
    }
}
