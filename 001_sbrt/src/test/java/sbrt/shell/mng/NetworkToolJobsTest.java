/*
 * Runs the network-analysis processes end to end through the Jobs helpers and checks their outputs
 * against values worked out by hand. run writes the process file and the named inputs into a new
 * temporary directory and runs it; output reads a file from the latest run's directory, minus its
 * banner; error returns the message of a run that must fail. Because output only looks at the
 * latest run, tests that run twice read the first result into a list before starting the second
 * run.
 */
package sbrt.shell.mng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sbrt.shell.mng.Jobs.error;
import static sbrt.shell.mng.Jobs.lines;
import static sbrt.shell.mng.Jobs.output;
import static sbrt.shell.mng.Jobs.run;

import java.util.List;

import org.junit.Test;

/** One run of each network tool of the flux-balance layer, results worked out by hand. */
public class NetworkToolJobsTest {

    /** R1 and R3 are proportional, and so are R4 and R5 (R5 backwards). */
    private static final String RXNS = "EX_A = Surroundings <==> A\nR1 = A --> B\nR2 = B <==> C\n"
        + "R3 = (2) A --> (2) B\nR4 = C <==> D\nR5 = (3) D <==> (3) C\nEX_D = D --> Surroundings\n";

    /** The network less R3 and R5: one path EX_A, R1, R2, R4, EX_D of flux t, 0 <= t <= 4. */
    private static final String LINE = "EX_A = Surroundings <==> A\nR1 = A --> B\nR2 = B <==> C\n"
        + "R4 = C <==> D\nEX_D = D --> Surroundings\n";

    /**
     * Builds an Objective Function job that uses GLPK, c.txt and the given sense and objective
     * file. Its Data Headers put the objective value in the first column, which is the only column
     * objectiveFunctionOptimizesEachObjective keeps.
     */
    private static String fba(String sense, String objectives) {
        return "Process: Objective Function\nReaction File: r.txt\nProgram Solver: GLPK\n"
            + "Optimization Sense: " + sense + "\nConstraints File: c.txt\nObjective Function File: "
            + objectives + "\nOutput File Name: o.txt\nData Headers: Objective_Value | All_Reactions\n";
    }

    /**
     * EX_A lets in at most 10 units of A, since inflow is negative, and R1 carries at most 4.
     */
    private static final String CONS = "EX_A = [-10; 0]\nR1 = [0; 4]\n";

    @Test
    public void networkInfo() throws Exception {
        // G2 occurs in both rules but is listed once in cat.txt. eq.txt puts each group of
        // proportional reactions on one line.
        run("Process: Network Info\nReaction File: r.txt\nReaction-Catalyst File: g.txt\n"
            + "Catalyst File Name: cat.txt\nEquivalent Reaction File Name: eq.txt\n"
            + "Equation File Name: s.txt\n", "r.txt", RXNS, "g.txt", "R1 = G1 & G2 | G3\nR2 = G2\n");
        assertEquals(lines("G1", "G2", "G3"), output("cat.txt"));
        assertEquals(lines("R1 | R3", "R4 | R5"), output("eq.txt"));
        // Each equation balances one metabolite. For D, R4 makes one (+R4), R5 uses three (-3 R5)
        // and EX_D removes one. EX_A enters A's balance with -1, the same sign as a consumer.
        assertEquals(lines("(-1.0) R1 + (-2.0) R3 + (-1.0) EX_A = 0.0", "R1 + (2.0) R3 + (-1.0) R2 = 0.0",
            "R2 + (-1.0) R4 + (3.0) R5 = 0.0", "R4 + (-3.0) R5 + (-1.0) EX_D = 0.0"), output("s.txt"));
    }

    @Test
    public void redundRxnRemoverKeepsOneOfEachGroup() throws Exception {
        run("Process: Redund Rxn Remover\nReaction File: r.txt\nOutput File Name: o.txt\n", "r.txt", RXNS);
        // The expected output is LINE with R3 and R5 dropped and the lines sorted. In each
        // proportional group, R1 and R4 are the ones kept.
        assertEquals(lines(LINE.split("\n")).stream().sorted().toList(), output("o.txt"));
        // 0.3 / 3 and 0.1 / 1 differ only by rounding, so R2 is R1 scaled.
        run("Process: Redund Rxn Remover\nReaction File: r.txt\nOutput File Name: o.txt\n", "r.txt",
            "EX_A = Surroundings --> A\nR1 = (3) A --> B\nR2 = (0.3) A --> (0.1) B\nEX_B = B --> Surroundings\n");
        // Four reactions, of which R1 and R2 count as one, leave three lines.
        assertEquals(3, output("o.txt").size());
    }

    @Test
    public void revRxnBreakerMakesTheSinkOfAnExchangeForward() throws Exception {
        run("Process: Rev Rxn Breaker\nReaction File: r.txt\nOutput File Name: o.txt\n", "r.txt", LINE);
        // Each reversible reaction becomes an _f and a _b copy, so Surroundings <==> A gives the
        // sink EX_A_f and the source EX_A_b. The irreversible R1 and EX_D are written unchanged.
        assertEquals(lines("EX_A_f = A --> Surroundings", "EX_A_b = Surroundings --> A",
            "EX_D = D --> Surroundings", "R1 = A --> B", "R2_f = B --> C", "R2_b = C --> B", "R4_f = C --> D",
            "R4_b = D --> C"), output("o.txt"));
    }

    @Test
    public void objectiveFunctionOptimizesEachObjective() throws Exception {
        // Max EX_D is 10, because all 10 units of A become B whether R1 or R3 carries them. Max R1
        // is its bound, 4. Max R3 + (-1) R1 sets R1 to 0 and spends the 10 units of A on R3 at 2
        // each, which gives 5. The row of '#' closes the data section.
        run(fba("Maximize", "f.txt"), "r.txt", RXNS, "c.txt", CONS, "f.txt", "EX_D\nR1\nR3 + (-1) R1\n");
        // the optimal fluxes are not unique (R4 and R5 form a cycle): the objective values are
        assertEquals(lines("Objective_Value", "10.0", "4.0", "5.0",
            "#######################################################"),
            output("o.txt").stream().map(l -> l.split(" \\| ")[0]).toList());
    }

    @Test
    public void randomObjectivesRepeatWithTheSeed() throws Exception {
        String p = "Process: Random Objective\nReaction File: r.txt\nIterations: 2\nSeed: 42\n"
            + "Output File Name: o.txt\n";
        run(p, "r.txt", LINE);
        List<String> objectives = output("o.txt");
        run(p, "r.txt", LINE);
        // The same seed must give the same objectives on both runs.
        assertEquals(objectives, output("o.txt"));
        assertEquals(2, objectives.size());
        for (String objective : objectives) {
            for (String term : objective.split(" \\+ ")) {
                // Each term looks like "(c) name", so the coefficient is the text between the
                // first character and the first ')'. It must lie in [-1, 1).
                double c = Double.parseDouble(term.substring(1, term.indexOf(')')));
                assertTrue(c >= -1 && c < 1);
            }
        }
    }

    @Test
    public void randomConstraints() throws Exception {
        String p = "Process: Random Constraints\nReaction File: r.txt\nIterations: 5\nSeed: 7\n"
            + "Number of Active Fluxes: 3\nReversible Constraint: [-10; 10]\nIrreversible Constraint: [0; 10]\n"
            + "Inactive Constraint: [0; 0]\nData Headers: R1 | R2 | R3 | R4 | EX_D\nOutput File Name: o.txt\n";
        // R2 and R4 are the only reversible reactions among the headers, so they should get the
        // reversible constraint.
        run(p, "r.txt", RXNS);
        List<String> rows = output("o.txt");
        run(p, "r.txt", RXNS);
        assertEquals(rows, output("o.txt"));
        // One header row plus one row for each of the 5 iterations.
        assertEquals(6, rows.size());
        assertEquals("R1 | R2 | R3 | R4 | EX_D", rows.get(0));
        for (String row : rows.subList(1, 6)) {
            String[] c = row.split(" \\| ");
            int active = 0;
            for (int i = 0; i < 5; i++) {
                boolean rev = i == 1 || i == 3;
                // An inactive flux shows the Inactive Constraint. Any other entry must be the
                // constraint for its reaction's kind, and each row must have exactly 3 of them.
                if (!c[i].equals("[0.0; 0.0]")) {
                    assertEquals(rev ? "[-10.0; 10.0]" : "[0.0; 10.0]", c[i]);
                    active++;
                }
            }
            assertEquals(row, 3, active);
        }
        // Asking for 6 active fluxes among 5 headers is an error, not a clamp.
        assertEquals("ERROR:  The specified number of active fluxes (6) exceeds the number of reactions specified as "
            + "data headers (5).", error(p.replace("Fluxes: 3", "Fluxes: 6"), "r.txt", RXNS));
    }

    @Test
    public void randomObjectiveWritesTextOnly() throws Exception {
        assertEquals("ERROR:  The file format 'Serialized' is not a text-based file format.",
            error("Process: Random Objective\nReaction File: r.txt\nIterations: 2\nSeed: 1\nFile Format: Serialized\n"
                + "Output File Name: o.txt\n", "r.txt", LINE));
    }
}
