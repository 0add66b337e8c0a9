/*
 * Builds and solves linear programs with the CPLEX library, keeping caller-chosen row and column
 * ids mapped to CPLEX ranges and variables that sit in one LP matrix. Columns come into being only
 * through setMatrixElement, which also creates unbounded rows; the bound setters, linear
 * constraints and the objective then look those columns up and reject unknown ids. optimize solves
 * the model and translates the CPLEX status. Only when the result is optimal does it cache the
 * objective value and a column-to-value map, which the getters then return. clear resets the maps,
 * the cached results and the CPLEX model, so one instance can build a fresh problem. Quadratic
 * constraints and objectives are rejected with UnsupportedOperationException.
 */
package sbrt.ext.cplex;

import ilog.concert.IloException;
import ilog.concert.IloLPMatrix;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloObjective;
import ilog.concert.IloObjectiveSense;
import ilog.concert.IloRange;
import ilog.cplex.IloCplex;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.QuadraticExpr;
import sbrt.kernel.math.optimization.LinearProgramSolver;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.math.optimization.ProgramSolverException;
import sbrt.kernel.math.optimization.ProgramSolverStatus;
import sbrt.kernel.math.optimization.QuadraticProgramSolver;
import sbrt.kernel.utilities.UnmodifiableMap;

public final class CplexSolver<R, C> implements LinearProgramSolver<R, C>,
        QuadraticProgramSolver<R, C> {
    private static final String NAME = "CPLEX"; // name of this solver

    // CPLEX model
    private IloCplex cplexModel;

    // the model part
    private Map<C, IloNumVar> columns = new HashMap<C, IloNumVar>();
    /**
     * Keyed by Object rather than R because setConstraint(LinearComb, Interval) stores its range
     * under the linear combination itself, alongside the rows created by setMatrixElement.
     */
    private Map<Object, IloRange> rows = new HashMap<Object, IloRange>();
    /**
     * Holds every row and column created here, so getRowIndex, getColumnIndex and
     * getValues(matrix) all rely on its indices.
     */
    private IloLPMatrix matrix;
    /**
     * Created with Maximize sense by the constructor and by clear; setOptimizationSense changes it
     * in place.
     */
    private IloObjective objectiveFunction;

    // fields describing the solution
    private ProgramSolverStatus status;
    /**
     * Holds NaN, and the solution vector holds an empty map, before any solve and whenever the
     * last optimize did not reach OPTIMAL.
     */
    private double objectiveValue;
    private Map<C, Double> solutionVector;

    /**
     * Constructor. Creates the model
     */
    public CplexSolver() {
        // Results start in the same state that clear and a non-optimal optimize leave them in, so
        // the getters can be called before any solve.
        status = ProgramSolverStatus.UNKNOWN;
        objectiveValue = Double.NaN;
        solutionVector = Collections.emptyMap();

        try {
            // initialize the CPLEX model
            cplexModel = new IloCplex();
            // A null output stream silences the CPLEX log, and turning off the PreInd parameter
            // disables presolve.
            cplexModel.setOut(null);
            cplexModel.setParam(IloCplex.BooleanParam.PreInd, false);

            // The matrix and objective are added once per model; clear adds them again after
            // clearModel discards them.
            matrix = cplexModel.addLPMatrix();
            objectiveFunction = cplexModel.addObjective(IloObjectiveSense.Maximize);
        }
        catch (IloException e) {
            throw new ProgramSolverException(e);
        }

    }

    /**
     * Returns cplex index of the given column id
     * 
     * @param Object
     *            column
     * @return int index
     */
    private int getColumnIndex(Object column) {
        // -1 marks an unknown column; setMatrixElement treats any negative index as a request to
        // create the column.
        int index = -1;

        if (!columns.containsKey(column)) {
            return index;
        }

        try {
            IloNumVar v = columns.get(column);
            index = matrix.getIndex(v);
        }
        catch(IloException e) {
            throw new ProgramSolverException(e);
        }

        return index;
    }

    /**
     * Returns cplex index of the given row id
     * 
     * @param Object
     *            row
     * @return int index
     */
    private int getRowIndex(Object row) {
        int index = -1;

        if (!rows.containsKey(row)) {
            return index;
        }

        try {
            IloRange r = rows.get(row);
            index = matrix.getIndex(r);
        }
        catch(IloException e) {
            throw new ProgramSolverException(e);
        }

        return index;
    }

    /*
     * (non-Javadoc)
     * 
     * @see sbrt.kernel.math.optimization.LinearProgramSolver#clear()
     */
    @Override
    public void clear() {
        columns = new HashMap<C, IloNumVar>();
        rows = new HashMap<Object, IloRange>();
        status = ProgramSolverStatus.UNKNOWN;
        objectiveValue = Double.NaN;
        solutionVector = Collections.emptyMap();

        try {
            // clearModel also removes the old matrix and objective from CPLEX, so both are
            // recreated here, and the objective sense returns to Maximize.
            cplexModel.clearModel();
            matrix = cplexModel.addLPMatrix();
            objectiveFunction = cplexModel.addObjective(IloObjectiveSense.Maximize);
        }
        catch (IloException e) {
            throw new ProgramSolverException(e);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see sbrt.kernel.math.optimization.LinearProgramSolver#setMatrixElement(R, C,
     * double)
     */
    @Override
    public <S extends R, T extends C> void setMatrixElement(S row, T column,
            double value) {
        // Both lookups return -1 for ids seen for the first time, which triggers their creation
        // below.
        int rowIndex = getRowIndex(row);
        int columnIndex = getColumnIndex(column);

        try {
            // add a new row to cplex model if necessary
            if (rowIndex < 0) {
                // A new row is unbounded on both sides and named after row.toString();
                // setRowConstraint can narrow it later. For example, the first call
                // setMatrixElement(r1, x, 2.0) on an empty model creates row index 0 and column
                // index 0 and stores 2.0 at (0, 0).
                IloRange r =
                        cplexModel.range(Double.NEGATIVE_INFINITY,
                                Double.POSITIVE_INFINITY, row.toString());
                rowIndex = matrix.addRow(r);
                rows.put(row, r);
            }

            // add a new column to cplex model if necessary
            if (columnIndex < 0) {
                // New columns are free variables between negative and positive infinity until
                // setColumnConstraint bounds them; this is the only place that adds entries to
                // columns.
                IloNumVar v =
                        cplexModel.numVar(Double.NEGATIVE_INFINITY,
                                Double.POSITIVE_INFINITY, column.toString());
                columnIndex = matrix.addColumn(v);
                columns.put(column, v);
            }

            matrix.setNZ(rowIndex, columnIndex, value);
        }
        catch (IloException e) {
            throw new ProgramSolverException(e);
        }

        return;
    }

    @Override
    public void setConstraint(MathExpr<? extends C> expression,
            Interval c) {
        // The runtime type picks the overload through unchecked casts; a quadratic expression then
        // ends in UnsupportedOperationException from the quadratic overload.
        if (expression instanceof LinearComb) {
            setConstraint((LinearComb<C>) expression, c);
        }
        else if (expression instanceof QuadraticExpr) {
            setConstraint((QuadraticExpr<C>) expression, c);
        }
        else {
            String s = "CPLEX can only handle linear and quadratic "
                    + "constraints: " + expression;
            throw new IllegalArgumentException(s);
        }

    }

    @Override
    public void setConstraints(Map<? extends MathExpr<? extends C>, Interval> exprConstraints) {
        for (Map.Entry<? extends MathExpr<? extends C>, Interval> e : exprConstraints.entrySet()) {
            MathExpr<? extends C> expr = e.getKey();
            Interval constraint = e.getValue();
            setConstraint(expr, constraint);
        }

    }

    @Override
    public void setConstraint(LinearComb<? extends C> linComb, Interval c) {
        try {
            // The linear combination object is itself the row key, so a second call with an equal
            // combination only updates the bounds and keeps the expression built the first time.
            IloRange range = rows.get(linComb);

            if (range == null) {
                // getLinearExpr throws IllegalArgumentException if any term names a column that
                // setMatrixElement has not created yet, and the combination's constant becomes
                // part of the CPLEX expression.
                range = cplexModel.range(c.getLower(),
                        getLinearExpr(linComb),
                        c.getUpper());
                // The range is added to the model through the LP matrix, so getRowIndex and setRowConstraint
                // can find it.
                matrix.addRow(range);
                rows.put(linComb, range);
            }
            else {
                range.setBounds(c.getLower(), c.getUpper());
            }

        }
        catch (IloException e) {
            throw new ProgramSolverException(e);
        }

        return;
    }

    @Override
    public void setConstraint(QuadraticExpr<? extends C> expr, Interval c) {
        throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public <T extends C> void setColumnConstraint(T column, Interval c) {
        try {
            // Only columns created through setMatrixElement are known; other ids are rejected
            // rather than created.
            IloNumVar var = columns.get(column);

            if (var == null) {
                String s = "Bad column constraint, no such column: ";
                throw new IllegalArgumentException(s + column);
            }

            var.setLB(c.getLower());
            var.setUB(c.getUpper());
        }
        catch (IloException e) {
            throw new ProgramSolverException(e);
        }

        return;
    }

    @Override
    public void setColumnConstraints(Map<? extends C, Interval> constraints) {
        for (Map.Entry<? extends C, Interval> e : constraints.entrySet()) {
            C column = e.getKey();
            Interval constraint = e.getValue();
            setColumnConstraint(column, constraint);
        }

    }

    @Override
    public <T extends R> void setRowConstraint(T row, Interval c) {
        try {
            // Accepts both the row ids from setMatrixElement and the linear-combination keys from
            // setConstraint, since both live in rows.
            IloRange range = rows.get(row);

            if (range == null) {
                String s = "Bad row constraint, no such row: ";
                throw new IllegalArgumentException(s + row);
            }

            range.setBounds(c.getLower(), c.getUpper());
        }
        catch(IloException e) {
            throw new ProgramSolverException(e);
        }

        return;
    }

    @Override
    public void setRowConstraints(Map<? extends R, Interval> rowConstraints) {
        for (Map.Entry<? extends R, Interval> e : rowConstraints.entrySet()) {
            R row = e.getKey();
            Interval constraint = e.getValue();
            setRowConstraint(row, constraint);
        }

    }

    @Override
    public void setObjectiveFunction(MathExpr<? extends C> objective,
            OptSense sense) {
        // The expression is set before the sense, so an expression type that is rejected throws
        // before the sense changes.
        setObjectiveFunction(objective);
        setOptimizationSense(sense);

        return;
    }

    @Override
    public void setObjectiveFunction(LinearComb<? extends C> objective,
            OptSense sense) {
        setObjectiveFunction(objective);
        setOptimizationSense(sense);

        return;
    }

    @Override
    public void setObjectiveFunction(QuadraticExpr<? extends C> objective,
            OptSense sense) {
        setObjectiveFunction(objective);
        setOptimizationSense(sense);

        return;
    }

    @Override
    public void setObjectiveFunction(MathExpr<? extends C> objective) {
        // The runtime type picks the overload; anything other than a linear combination or a
        // quadratic expression is rejected, and quadratic objectives fail with
        // UnsupportedOperationException.
        if (objective instanceof LinearComb) {
            setObjectiveFunction((LinearComb<C>) objective);
        }
        else if (objective instanceof QuadraticExpr) {
            setObjectiveFunction((QuadraticExpr<C>) objective);
        }
        else {
            String s = "CPLEX can only handle linear and quadratic "
                    + "objective functions: " + objective;
            throw new IllegalArgumentException(s);
        }

    }

    private IloLinearNumExpr getLinearExpr(LinearComb<? extends C> expression) throws IloException {
        // Each term adds its coefficient times the CPLEX variable of its column. For 3x + 2y + 5
        // with both columns known, the result is 3·x + 2·y with constant 5.
        IloLinearNumExpr iloExpression = cplexModel.linearNumExpr();

        for (LinearComb.Term<? extends C> t : expression) {
            C column = t.getVariable();
            IloNumVar var = columns.get(column);

            if (var == null) {
                String s = "Bad linear combination, no such column: ";
                throw new IllegalArgumentException(s + column);
            }

            iloExpression.addTerm(t.getCoefficient(), var);
        }

        iloExpression.setConstant(expression.getConstant());

        return iloExpression;
    }

    @Override
    public void setObjectiveFunction(LinearComb<? extends C> objective) {
        try {
            IloLinearNumExpr objExpression = getLinearExpr(objective);
            // Replaces the whole objective expression; the current sense stays as it was.
            objectiveFunction.setExpr(objExpression);
        }
        catch (IloException e) {
            throw new ProgramSolverException(e);
        }

        return;
    }

    @Override
    public void setObjectiveFunction(QuadraticExpr<? extends C> objective) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOptimizationSense(OptSense sense) {
        try {
            // The comparison is by identity, so null or any sense other than MAX and MIN leaves
            // the objective sense unchanged without an error.
            if (sense == OptSense.MAX) {
                objectiveFunction.setSense(IloObjectiveSense.Maximize);
            }
            else if (sense == OptSense.MIN) {
                objectiveFunction.setSense(IloObjectiveSense.Minimize);
            }
        }
        catch (IloException e) {
            throw new ProgramSolverException(e);
        }

    }

    /**
     * Converts CPLEX status type to {@link ProgramSolverStatus}
     * 
     * @throws IloException
     */
    private ProgramSolverStatus determineStatus() throws IloException {
        ProgramSolverStatus status = null;
        // Eight CPLEX statuses map one to one; any other status raises IllegalStateException, so
        // null is never returned.
        IloCplex.Status cplexStatus = cplexModel.getStatus();

        if (cplexStatus.equals(IloCplex.Status.Optimal)) {
            status = ProgramSolverStatus.OPTIMAL;
        }
        else {
            if (cplexStatus.equals(IloCplex.Status.Unbounded)) {
                status = ProgramSolverStatus.UNBOUNDED;
            }
            else {
                if (cplexStatus.equals(IloCplex.Status.Infeasible)) {
                    status = ProgramSolverStatus.INFEASIBLE;
                }
                else {
                    if (cplexStatus.equals(IloCplex.Status.Feasible)) {
                        status = ProgramSolverStatus.FEASIBLE;
                    }
                    else {
                        if (cplexStatus
                                .equals(IloCplex.Status.InfeasibleOrUnbounded)) {
                            status = ProgramSolverStatus.INFEASIBLE_OR_UNBOUNDED;
                        }
                        else {
                            if (cplexStatus.equals(IloCplex.Status.Unknown)) {
                                status = ProgramSolverStatus.UNKNOWN;
                            }
                            else {
                                if (cplexStatus.equals(IloCplex.Status.Bounded)) {
                                    status = ProgramSolverStatus.BOUNDED;
                                }
                                else {
                                    if (cplexStatus
                                            .equals(IloCplex.Status.Error)) {
                                        status = ProgramSolverStatus.ERROR;
                                    }
                                    else {
                                        String s =
                                                "Unknown CPLEX status: ";
                                        throw new IllegalStateException(s +
                                                cplexStatus);
                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

        return status;
    }

    /**
     * Returns the best objective value
     * 
     * @return double objective value
     * @throws IloException
     */
    private double determineObjectiveValue() throws IloException {
        return cplexModel.getObjValue();
    }

    /**
     * Returns map (C,Double) of solution values
     * 
     * @return Map solution vector
     * @throws IloException
     */
    private Map<C, Double> determineSolutionVector() throws IloException {
        // A capacity of columns.size() + 1 with load factor 1 lets the map hold every column
        // without resizing; entries follow the HashMap iteration order of columns, not the order
        // in which columns were created.
        Map<C, Double> solutionVector =
                new LinkedHashMap<C, Double>(columns.size() + 1, 1);
        // getValues returns one value per matrix column in matrix order, so each column's matrix
        // index picks out its own value.
        double[] values = cplexModel.getValues(matrix);

        for (C column : columns.keySet()) {
            int index = getColumnIndex(column);
            solutionVector.put(column, values[index]);
        }

        return solutionVector;
    }

    @Override
    public boolean optimize() {
        boolean optimal = false;

        try {
            cplexModel.solve();
            status = determineStatus();

            // Only OPTIMAL counts as success. FEASIBLE or any other status returns false and drops
            // the objective value and solution vector, so stale results from an earlier solve are
            // not reported.
            if (status == ProgramSolverStatus.OPTIMAL) {
                optimal = true;
                objectiveValue = determineObjectiveValue();
                solutionVector = determineSolutionVector();
            }
            else {
                objectiveValue = Double.NaN;
                solutionVector = Collections.emptyMap();
            }

        }
        catch (IloException e) {
            throw new ProgramSolverException(e);
        }

        return optimal;
    }

    @Override
    public ProgramSolverStatus getStatus() {
        return status;
    }

    @Override
    public double getObjectiveValue() {
        return objectiveValue;
    }

    @Override
    public UnmodifiableMap<C, Double> getSolutionVector() {
        // Each call wraps the current map in a new UnmodifiableMap.
        return new UnmodifiableMap<>(solutionVector);
    }

    public void writeProblem(String fileName) {
        try {
            // CPLEX chooses the export format from the extension of the file name.
            cplexModel.exportModel(fileName);
        }
        catch (IloException e) {
            throw new ProgramSolverException(e);
        }

        return;
    }

    @Override
    public String toString() {
        return NAME;
    }

    @Override
    public void setParamFile(String prmFileName) {
        try {
            // Reads CPLEX parameters from a file, which may override the presolve setting made in
            // the constructor.
            cplexModel.readParam(prmFileName);
        }
        catch (IloException e) {
            throw new ProgramSolverException(e);
        }

        return;
    }

    @Override
    public boolean isColumnVar(Object obj) {
        return columns.containsKey(obj);
    }

    @Override
    public boolean isRowVar(Object obj) {
        // True both for row ids from setMatrixElement and for linear combinations registered as
        // constraints.
        return rows.containsKey(obj);
    }
}
