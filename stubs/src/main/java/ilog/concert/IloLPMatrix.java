/*
 * Stands in for ilog.concert.IloLPMatrix of IBM ILOG CPLEX (Concert Technology), which no registry
 * serves: rows (ranges) and columns (variables) by position; a coefficient set here is the
 * coefficient of the column's variable in the row's expression.
 */
package ilog.concert;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class IloLPMatrix {

    public final List<IloRange> rows = new ArrayList<>();
    public final List<IloNumVar> columns = new ArrayList<>();
    private final Map<Object, Integer> indices = new IdentityHashMap<>();

    public int addRow(IloRange range) throws IloException {
        indices.put(range, rows.size());
        rows.add(range);
        return rows.size() - 1;
    }

    public int addColumn(IloNumVar var) throws IloException {
        indices.put(var, columns.size());
        columns.add(var);
        return columns.size() - 1;
    }

    /** Replaces the coefficient; zero removes it. */
    public void setNZ(int row, int column, double value) throws IloException {
        IloLinearNumExpr expr = rows.get(row).expr;
        if (value == 0.0) {
            expr.terms.remove(columns.get(column));
        } else {
            expr.terms.put(columns.get(column), value);
        }
    }

    /** Returns the position of the row or column, -1 if it is not in the matrix. */
    public int getIndex(IloNumVar var) throws IloException {
        return indices.getOrDefault(var, -1);
    }

    public int getIndex(IloRange range) throws IloException {
        return indices.getOrDefault(range, -1);
    }
}
