/*
 * Checks the rules that reject bad flux-balance input: reaction text parsed into kinds,
 * constraints checked during Fba Opt runs, and reaction names checked against a network. failure
 * runs a job through FbaJobsTest.run and returns its one-line error. formatError returns the
 * message of a FormatException. fbaOpt builds a GLPK job that maximizes EX_C, with extra settings
 * added at the end.
 */
package sbrt.shell.mng.fba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import sbrt.FatalException;
import sbrt.kernel.fba.ChemRxn;
import sbrt.kernel.fba.IrrevRxn;
import sbrt.kernel.fba.MixedFluxomeV1;
import sbrt.kernel.fba.RevExchRxn;
import sbrt.kernel.fba.RevRxn;
import sbrt.kernel.fba.SinkRxn;
import sbrt.kernel.fba.SourceRxn;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.fba.RxnFormatV1;
import sbrt.shell.text.fba.RxnNameExprFormatV1;
import sbrt.shell.text.fba.RxnNameSetFormatV1;

public class FbaRulesTest {

    private static String failure(String[] process, String... files) throws Exception {
        try {
            FbaJobsTest.run(process, files);
        } catch (FatalException e) {
            // Wrapped messages are joined onto one line, so a contains check can match text that
            // spanned a line break.
            return e.getMessage().replace("\\\n", "").replace('\n', ' ');
        }
        fail("the process ran");
        return null;
    }

    private static String formatError(Runnable r) {
        try {
            r.run();
        } catch (FormatException e) {
            return e.getMessage();
        }
        fail("no FormatException");
        return null;
    }

    private static String[] fbaOpt(String constraintsFile, String... more) {
        String[] p = FbaJobsTest.process("Fba Opt", "Constraints File: " + constraintsFile,
                "Program Solver: GLPK", "Objective Function: EX_C", "Optimization Sense: Maximize");
        // copyOf leaves room filled with nulls after p, and the arraycopy fills that room with the
        // extra lines.
        String[] all = Arrays.copyOf(p, p.length + more.length);
        System.arraycopy(more, 0, all, p.length, more.length);
        return all;
    }

    @Test
    public void reactionKinds() {
        RxnFormatV1 f = new RxnFormatV1();
        // Each case gives the text, the expected class and the text formatted back. Coefficients
        // come back as doubles, so (2) becomes (2.0), and a coefficient of 1 is left out.
        // Surroundings alone on the left of --> makes a source, on the right a sink, and on either
        // side of <==> a reversible exchange.
        Object[][] cases = {{"A --> (2) B", IrrevRxn.class, "A --> (2.0) B"},
            {"(1.5) A + B <==> C", RevRxn.class, "(1.5) A + B <==> C"},
            {"Surroundings --> A", SourceRxn.class, "Surroundings --> A"},
            {"A --> Surroundings", SinkRxn.class, "A --> Surroundings"},
            {"Surroundings <==> A", RevExchRxn.class, "Surroundings <==> A"},
            {"A <==> Surroundings", RevExchRxn.class, "A <==> Surroundings"}};
        for (Object[] c : cases) {
            ChemRxn r = f.parse((String) c[0]);
            assertEquals(c[1], r.getClass());
            assertEquals(c[2], f.format(r));
        }
        assertTrue(formatError(() -> f.parse("A <==> A + B")).contains("in common"));
        assertTrue(formatError(() -> f.parse("A B")).contains("neither '-->' nor '<==>'"));
        assertTrue(formatError(() -> f.parse("A <==> B <==> C")).contains("more than one arrow"));
        assertTrue(formatError(() -> f.parse("A --> B -->")).contains("more than one arrow"));
        assertTrue(formatError(() -> f.parse("A <==> B <==>")).contains("more than one arrow"));
    }

    @Test
    public void constraintChecks() throws Exception {
        // The bounds are reversed.
        String m = failure(fbaOpt("c.txt"), "c.txt", "R1 = [4; 0]");
        assertTrue(m, m.contains("The interval '[4; 0]' has contradictory bounds."));
        // An irreversible reaction may not have a negative lower bound.
        m = failure(fbaOpt("c.txt"), "c.txt", "R1 = [-1; 4]");
        assertTrue(m, m.contains("flux constraint '[-1.0; 4.0]' is invalid for the reaction 'R1'"));
        // At most 20 units of C can leave, so asking for at least 30 makes the linear program
        // infeasible.
        m = failure(fbaOpt("c.txt"), "c.txt", "EX_A = [-10; 0]", "EX_C = [30; 40]");
        assertTrue(m, m.contains("The status was reported to be 'Infeasible'."));
    }

    @Test
    public void allReactionsAndUnknownNames() throws Exception {
        MixedFluxomeV1 fluxome = new MixedFluxomeV1(java.util.Map.of("R1", new RxnFormatV1().parse("A --> B"),
                "R2", new RxnFormatV1().parse("B --> C"), "R3", new RxnFormatV1().parse("C --> A")));
        // The named reaction keeps its place, and All_Reactions adds the other reactions without
        // repeating R3.
        assertEquals(Arrays.asList("R3", "R1", "R2"),
                Arrays.asList(new RxnNameSetFormatV1(fluxome).parse("R3 | All_Reactions").toArray()));
        String unknown = "A reaction named 'R9' does not exist in the provided reaction network.";
        // Both parsers report an unknown name with the same message.
        assertEquals(unknown, formatError(() -> new RxnNameSetFormatV1(fluxome).parse("R1 | R9")));
        assertEquals(unknown, formatError(() -> new RxnNameExprFormatV1(fluxome).parse("R1 + (2) R9")));
        // Data Headers only shape an output file, so setting them without Output File Name is an
        // error.
        String m = failure(fbaOpt("cons.txt", "Data Headers: R1"));
        assertTrue(m, m.contains("A value was provided for 'Data Headers' but no value was provided for 'Output File Name'"));
        m = failure(fbaOpt("cons.txt", "Output File Name: o.txt", "Data Headers: R1 | R9"));
        assertTrue(m, m.contains("'R9' is not parsable as 'Objective_Value', 'All_Reactions', or as a reaction name"));
    }
}
