/*
 * Drives the GLPK solver made by ProgramSolverFactory through three cases: a small maximisation
 * with an optimum worked out by hand, an unbounded problem, and a rejected parameter file. The
 * matrix is filled one element at a time by row and column name. Rows and columns then get
 * interval bounds, and the objective is set before optimize. Status, objective value and solution
 * are read afterwards.
 */
package sbrt.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.math.optimization.ProgramSolver;
import sbrt.kernel.math.optimization.ProgramSolverStatus;
import sbrt.shell.mng.MapManagerInput;

public class ProgramSolverTest {

    private static final double INF = Double.POSITIVE_INFINITY;

    /**
     * A null paramFile leaves its key out of the input map, so only the solver name is given.
     */
    private static ProgramSolver<String, String> make(String name, String paramFile) {
        Map<String, String> m = new HashMap<>();
        m.put(ProgramSolverFactory.SOLVER, name);
        if (paramFile != null) {
            m.put(ProgramSolverFactory.PARAM_FILE, paramFile);
        }
        return ProgramSolverFactory.make(new MapManagerInput<>(m), new PrintWriter(new StringWriter()));
    }

    private static HashLinearComb<String> comb(String... vars) {
        // vars alternates coefficient and variable name, so ("3", "x") becomes the term 3x; the
        // integer division ignores an odd last entry.
        HashLinearComb.Term<String>[] terms = new HashLinearComb.Term[vars.length / 2];
        for (int k = 0; k < terms.length; k++) {
            terms[k] = new HashLinearComb.Term<>(vars[2 * k + 1], Double.parseDouble(vars[2 * k]));
        }
        return new HashLinearComb<>(terms, 0, 0);
    }

    /**
     * max 3x + y - 2z with x + y = 4, y - z = 0, x in [0, 3], y >= 0, z free: by hand x = 3,
     * y = z = 1, objective 8. The coefficient of x in r2 is set and then removed again.
     */
    @Test
    public void glpkOptimum() {
        ProgramSolver<String, String> s = make(ProgramSolverFactory.GLPK, null);
        s.setMatrixElement("r1", "x", 1);
        s.setMatrixElement("r1", "y", 1);
        s.setMatrixElement("r2", "y", 1);
        s.setMatrixElement("r2", "z", -1);
        s.setMatrixElement("r2", "x", 5);
        // If the zero did not clear the 5, r2 would read 5x + y - z = 0, and the maximum would be
        // -4 at x = 0 instead of 8.
        s.setMatrixElement("r2", "x", 0);
        s.setRowConstraint("r1", new Interval(4, 4));
        s.setRowConstraint("r2", new Interval(0, 0));
        s.setColumnConstraint("x", new Interval(0, 3));
        s.setColumnConstraint("y", new Interval(0, INF));
        s.setColumnConstraint("z", new Interval(-INF, INF));
        // With y = z from r2 the objective is 3x - y. Using x + y = 4 it becomes 4x - 4, largest
        // at x = 3: 12 - 4 = 8.
        s.setObjectiveFunction(comb("3", "x", "1", "y", "-2", "z"), OptSense.MAX);
        assertTrue(s.optimize());
        assertEquals(ProgramSolverStatus.OPTIMAL, s.getStatus());
        assertEquals(8, s.getObjectiveValue(), 1e-9);
        Map<String, Double> v = s.getSolutionVector();
        // The solution keys come back in the order the columns were first named: x, y, then z.
        assertEquals(Arrays.asList("x", "y", "z"), Arrays.asList(v.keySet().toArray()));
        assertEquals(3, v.get("x"), 1e-9);
        assertEquals(1, v.get("y"), 1e-9);
        assertEquals(1, v.get("z"), 1e-9);
    }

    /** max x with x - y = 0, x, y >= 0 is unbounded. */
    @Test
    public void glpkUnbounded() {
        ProgramSolver<String, String> s = make(ProgramSolverFactory.GLPK, null);
        s.setMatrixElement("r", "x", 1);
        s.setMatrixElement("r", "y", -1);
        s.setRowConstraint("r", new Interval(0, 0));
        s.setColumnConstraint("x", new Interval(0, INF));
        s.setColumnConstraint("y", new Interval(0, INF));
        s.setObjectiveFunction(comb("1", "x"), OptSense.MAX);
        // optimize returns false when there is no optimum; the reason is then read from getStatus.
        assertTrue(!s.optimize());
        assertEquals(ProgramSolverStatus.UNBOUNDED, s.getStatus());
    }

    @Test
    public void glpkHasNoParameterFiles() {
        try {
            make(ProgramSolverFactory.GLPK, new File("no_such_dir", "glpk.prm").getPath());
            fail();
        } catch (ApplicationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'GLPK' does not support parameter files."));
        }
    }
}
