/*
 * Tests the Linear Solver process. Each call writes the equations to eq.txt with a process file in
 * a new temporary directory, runs it and compares out.txt with a system solved by hand.
 */
package sbrt.shell.mng.algebra;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import sbrt.ProcessRunner;
import sbrt.shell.WorkingDirectory;

public class LinearSolverTest {

    /** Solves the equations through the Linear Solver process and returns the output's data lines. */
    private static List<String> solve(String... equations) throws Exception {
        File dir = Files.createTempDirectory("linsolve").toFile();
        Files.write(new File(dir, "eq.txt").toPath(), Arrays.asList(equations));
        Files.write(new File(dir, "p.txt").toPath(), Arrays.asList("Process: Linear Solver",
                "Equations File: eq.txt", "Output File Name: out.txt", "Kernel Link Command: math -mathlink"));
        WorkingDirectory.set(dir);
        // The console output is thrown away; only the output file is checked.
        new ProcessRunner().run("p.txt", new PrintWriter(new StringWriter(), true));
        // Blank lines and lines starting with '#' are dropped, which leaves one "variable =
        // expression" line per variable.
        return Files.readAllLines(new File(dir, "out.txt").toPath()).stream()
                .filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(Collectors.toList());
    }

    @Test
    public void uniqueSolution() throws Exception {
        // Adding the equations gives 2x = 4, so x = 2 and y = 1.
        assertEquals(Arrays.asList("x = (2.0)", "y = (1.0)"), solve("x + y = 3", "x + (-1) y = 1"));
    }

    @Test
    public void underdeterminedKeepsFreeVariable() throws Exception {
        // x = y, so 2x + z = 6 gives x = y = 3 - 0.5 z. z stays free and is written as z = z.
        assertEquals(Arrays.asList("x = (-0.5) z + (3.0)", "y = (-0.5) z + (3.0)", "z = z"),
                solve("x + y + z = 6", "x + (-1) y = 0"));
    }
}
