/*
 * Runs flux-balance processes on the five-reaction network RXNS through ProcessRunner and compares
 * the output files with hand-worked optima. run writes the process, the fixed rxns.txt and
 * cons.txt, and any extra files into a new temporary directory, then returns that directory. lines
 * reads an output file back without blank lines or '#' lines. process adds the Process and
 * Reaction File lines in front of a job's other settings. A failing job reaches the test as a
 * FatalException.
 */
package sbrt.shell.mng.fba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import sbrt.FatalException;
import sbrt.ProcessRunner;
import sbrt.shell.WorkingDirectory;

/**
 * One run a flux-balance job on small networks, results worked out by hand.
 */
public class FbaJobsTest {

    /**
     * Uptake of A (EX_A, negative: the exchange removes A when positive), A -> B -> C and
     * A -> 2 C, C leaves by EX_C. Steady state: R2 = R1, EX_A = -(R1 + R3), EX_C = R1 + 2 R3.
     */
    static final String[] RXNS = {"EX_A = Surroundings <==> A", "R1 = A --> B", "R2 = B <==> C",
        "R3 = A --> (2) C", "EX_C = C --> Surroundings"};

    /**
     * At most 10 units of A enter, since EX_A is negative for uptake, and R1 carries at most 4.
     */
    static final String[] CONSTRAINTS = {"EX_A = [-10; 0]", "R1 = [0; 4]"};

    /** Writes the files (name, then its lines up to the next name ending in .txt) and runs p.txt. */
    static File run(String[] process, String... files) throws Exception {
        // Every run gets its own directory, so files from an earlier run cannot be read by
        // mistake.
        File dir = Files.createTempDirectory("fba").toFile();
        Files.write(new File(dir, "p.txt").toPath(), Arrays.asList(process));
        Files.write(new File(dir, "rxns.txt").toPath(), Arrays.asList(RXNS));
        Files.write(new File(dir, "cons.txt").toPath(), Arrays.asList(CONSTRAINTS));
        // files is a flat list of names, each followed by its lines. For example, "c2.txt", "EX_A
        // = [-10; 0]", "R1 = [0; 4]", "EX_C = [12; 100]" writes one three-line file. The extra
        // files are written after the defaults, so an extra file named cons.txt would replace
        // them.
        for (int i = 0; i < files.length;) {
            String name = files[i++];
            int j = i;
            // A content line that ends in ".txt" would be taken as the next file name.
            while (j < files.length && !files[j].endsWith(".txt")) {
                j++;
            }
            // If one name follows another directly, the first gets an empty file.
            Files.write(new File(dir, name).toPath(), Arrays.asList(files).subList(i, j));
            i = j;
        }
        WorkingDirectory.set(dir);
        // The console text is discarded, so tests check only files and exceptions.
        new ProcessRunner().run("p.txt", new PrintWriter(new StringWriter(), true));
        return dir;
    }

    static List<String> lines(File dir, String name) throws Exception {
        return Files.readAllLines(new File(dir, name).toPath()).stream()
                .filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(Collectors.toList());
    }

    /**
     * Puts the Process line and the Reaction File line ahead of the given lines, which are copied
     * after them in order.
     */
    static String[] process(String name, String... lines) {
        String[] p = new String[lines.length + 2];
        p[0] = "Process: " + name;
        p[1] = "Reaction File: rxns.txt";
        System.arraycopy(lines, 0, p, 2, lines.length);
        return p;
    }

    @Test
    public void fbaOpt() throws Exception {
        // max EX_C: all of A through R3, 2 x 10 = 20
        File d = run(process("Fba Opt", "Constraints File: cons.txt", "Program Solver: GLPK",
                "Objective Function: EX_C", "Optimization Sense: Maximize", "Output File Name: o.txt"));
        // R3 makes 2 C per A and R1 only 1, so all 10 units of A go through R3: EX_C = 20 and EX_A
        // = -10. With no Data Headers, the objective comes first, then each reaction sorted by
        // name.
        assertEquals(Arrays.asList("Objective_Value = 20.0", "EX_A = -10.0", "EX_C = 20.0", "R1 = 0.0",
                "R2 = 0.0", "R3 = 10.0"), lines(d, "o.txt"));
        // min R3 with EX_C >= 12: R1 at its 4, R3 = (12 - 4) / 2 = 4
        d = run(process("Fba Opt", "Constraints File: c2.txt", "Program Solver: CPLEX",
                "Objective Function: R3", "Optimization Sense: Minimize", "Output File Name: o.txt",
                "Data Headers: Objective_Value | EX_A | R1"), "c2.txt", "EX_A = [-10; 0]", "R1 = [0; 4]",
                "EX_C = [12; 100]");
        // The 4 units of C from R1 plus 2 × 4 from R3 reach 12. A used is 4 + 4 = 8, so EX_A = -8.
        // Only the three header columns are written.
        assertEquals(Arrays.asList("Objective_Value = 4.0", "EX_A = -8.0", "R1 = 4.0"), lines(d, "o.txt"));
    }

    @Test
    public void cplexParameterFile() throws Exception {
        // one simplex iteration is too few for fbaOpt's first optimum; prm.txt is read from the job's folder
        try {
            run(process("Fba Opt", "Constraints File: cons.txt", "Program Solver: CPLEX",
                    "Program Solver Parameter File: prm.txt", "Objective Function: EX_C",
                    "Optimization Sense: Maximize"), "prm.txt", "CPLEX parameters", "CPX_PARAM_ITLIM 1");
            // Reaching this line means the solver reported an optimum despite the limit.
            fail();
        } catch (FatalException e) {
            // Backslash-newline continuations are removed and the remaining newlines become
            // spaces, so the expected sentence can be matched even if it was wrapped.
            String message = e.getMessage().replace("\\\n", "").replace('\n', ' ');
            assertTrue(message, message.contains("The status was reported to be 'Unknown'."));
        }
    }

    @Test
    public void catalystDeletion() throws Exception {
        // R3 needs G2 and G3, or G4; R1 needs G1
        File d = run(process("Catalyst Deletion", "Reaction-Catalyst File: cat.txt", "Program Solver: GLPK",
                "Objective Function: EX_C", "Optimization Sense: Maximize", "Constraints File: cons.txt",
                "Catalyst Deletion File: del.txt", "Output File Name: o.txt", "Data Headers: Objective_Value | R1 | R3"),
                "cat.txt", "R1 = G1", "R3 = G2 & G3 | G4", "del.txt", "G1", "G2", "G2 | G4", "G1 | G3 | G4");
        // One row per line of del.txt. Deleting G1 stops R1 only, so R3 still sends 20. Deleting
        // G2 leaves R3 its G4 route. Deleting G2 and G4 stops R3, so R1's 4 is the most. With G1,
        // G3 and G4 deleted, neither runs.
        assertEquals(Arrays.asList("Objective_Value | R1 | R3", "20.0 | 0.0 | 10.0", "20.0 | 0.0 | 10.0",
                "4.0 | 4.0 | 0.0", "0.0 | 0.0 | 0.0"), lines(d, "o.txt"));
    }

    @Test
    public void initialPoint() throws Exception {
        // every flux can sit at the middle of its interval, where all p are 0; R3 is fixed
        File d = run(process("Initial Point", "Flux Interval File: int.txt", "Program Solver: GLPK",
                "Flux Vector File Name: v.txt", "P Vector File Name: pv.txt"), "int.txt", "EX_A = [-10; 0]",
                "R1 = [0; 4]", "R2 = [0; 4]", "R3 = [3; 3]", "EX_C = [0; 16]");
        // The midpoints, in name order EX_A, EX_C, R1, R2, R3, meet the steady state: R2 = R1 = 2,
        // EX_A = -(2 + 3) = -5 and EX_C = 2 + 2 × 3 = 8.
        double[] expected = {-5, 8, 2, 2, 3};
        List<String> v = lines(d, "v.txt");
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], Double.parseDouble(v.get(i).split(" = ")[1]), 1e-9);
        }
        // pv.txt names only the four reactions whose intervals have width; R3, pinned at [3; 3],
        // has no p entry.
        assertEquals(Arrays.asList("EX_A", "EX_C", "R1", "R2"),
                lines(d, "pv.txt").stream().map(l -> l.split(" = ")[0]).collect(Collectors.toList()));
    }

    @Test
    public void fluxActivity() throws Exception {
        File d = run(process("Flux Activity", "Flux Vector File: f.txt", "Flux Vector File Format: Text",
                "Zero Cutoff: 0.00001", "Activity Count File Name: o.txt"), "f.txt", "EX_A | R1 | R2 | R3 | EX_C",
                "-2 | 1 | 1 | 1 | 3", "-1 | 1 | 1 | 0 | 1", "0 | 0 | 0 | 0 | 0.0000001");
        // The first flux vector is nonzero everywhere. In the second, R3 is 0. In the third,
        // 0.0000001 is below the 0.00001 cutoff, so every flux counts as inactive.
        assertEquals(Arrays.asList("Active | Inactive", "5 | 0", "4 | 1", "0 | 5"), lines(d, "o.txt"));
    }

    @Test
    public void fluxPlasticity() throws Exception {
        File d = run(process("Flux Plasticity", "Flux Interval File: i.txt", "Zero Cutoff: 0.00001",
                "Output File Name: o.txt", "Always-Active Reaction File Name: a.txt"), "i.txt",
                "EX_A | R1 | R2 | R3 | EX_C", "[1; 2] | [0; 1] | [0; 0] | [0.5; 0.5] | [1; 3]");
        // Three intervals have width (EX_A, R1, EX_C) and two are points. EX_A, R3 and EX_C
        // exclude 0, so they are always active. R1 contains 0 but can be positive, so it is
        // potentially active. R2 is [0; 0], so it is never active.
        assertEquals(Arrays.asList("Plastic | Rigid | Always_Active | Potentially_Active | Never_Active",
                "3 | 2 | 3 | 1 | 1"), lines(d, "o.txt"));
        // The always-active names are written sorted on a single ' | '-separated line.
        assertEquals(Arrays.asList("EX_A | EX_C | R3"), lines(d, "a.txt"));
    }

    @Test
    public void reverseRxnFluxInterval() throws Exception {
        // R2f and R2b form a futile cycle; each is bounded by its maximum with the other at 0
        File d = run(new String[] {"Process: Reverse Rxn Flux Interval", "Reaction File: irr.txt",
                "Program Solver: GLPK", "Constraints File: c.txt", "Output File Name: o.txt"}, "irr.txt",
                "EXin = Surroundings --> A", "R1 = A --> B", "R2f = B --> C", "R2b = C --> B", "R3 = A --> (2) C",
                "EXout = C --> Surroundings", "c.txt", "EXin = [0; 10]", "R1 = [0; 4]");
        // EXout reaches 20 when all 10 units of A take R3. R2b stays at 0 because, with R2f at 0,
        // the B it makes has no other consumer.
        assertEquals(Arrays.asList("EXin = [0.0; 10.0]", "EXout = [0.0; 20.0]", "R1 = [0.0; 4.0]",
                "R2b = [0.0; 0.0]", "R2f = [0.0; 4.0]", "R3 = [0.0; 10.0]"), lines(d, "o.txt"));
    }

    @Test
    public void fluxCap() throws Exception {
        File d = run(new String[] {"Process: Flux Cap", "Reaction File: irr.txt", "Cycle File: cy.txt",
                "Output File Name: o.txt"}, "irr.txt", "S1 = Surroundings --> A", "F1 = A --> B", "F2 = B --> C",
                "F3 = C --> A", "B1 = B --> A", "K1 = C --> Surroundings", "cy.txt", "F1 | F2 | F3 | B1",
                "1 | 1 | 1 | 0", "1 | 0 | 0 | 1");
        // The cycle file lists F1, F2, F3 (A to B to C to A) and F1, B1 (A to B to A). Each option
        // on a line takes one other member from every cycle holding that reaction. F1 is in both
        // cycles, so each option pairs B1 with F2 or F3. B1 is only in the second cycle, so its
        // one option is F1.
        assertEquals(Arrays.asList("B1: F1", "F1: B1 + F2 | B1 + F3", "F2: F1 | F3", "F3: F1 | F2"),
                lines(d, "o.txt"));
    }

    @Test
    public void fbaSolver() throws Exception {
        File d = run(process("Fba Solver", "Kernel Link Command: math -mathlink", "Output File Name: o.txt"));
        // The free fluxes are R1 and EX_C. EX_C = R1 + 2 R3 gives R3 = 0.5 EX_C - 0.5 R1, and EX_A
        // = -(R1 + R3) gives -0.5 EX_C - 0.5 R1.
        assertEquals(Arrays.asList("R2 = R1", "R3 = (0.5) EX_C + (-0.5) R1", "EX_A = (-0.5) EX_C + (-0.5) R1",
                "R1 = R1", "EX_C = EX_C"), lines(d, "o.txt"));
    }
}
