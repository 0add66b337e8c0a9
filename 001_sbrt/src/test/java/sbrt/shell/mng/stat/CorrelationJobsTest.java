/*
 * Runs the correlation processes over two value files and checks the console text and the joined
 * file. It also tests the coefficient-name parser and the tau-b variance directly. run writes
 * x.txt, y.txt and a process file into a new directory and returns what the process printed. The
 * directory is kept in a field so tests can read join.txt afterwards. The five shared names give
 * 10 pairs: 7 concordant, 1 discordant, and one tie in each variable, so S = 6.
 */
package sbrt.shell.mng.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sbrt.ProcessRunner;
import sbrt.ext.R.stat.RKendall;
import sbrt.ext.R.stat.RPearson;
import sbrt.ext.R.stat.RSpearman;
import sbrt.kernel.math.stat.comp.KendallTauB;
import sbrt.shell.ApplicationException;
import sbrt.shell.WorkingDirectory;

public class CorrelationJobsTest {

    private File dir;

    /** Runs a process over two value files (with a name in each that the other lacks). */
    private String run(String process, String coeff) throws Exception {
        dir = Files.createTempDirectory("corr").toFile();
        // The names x and y each appear in only one file, so only a to e are paired.
        Files.write(new File(dir, "x.txt").toPath(), Arrays.asList("a = 1", "b = 2", "c = 2", "d = 3", "e = 4", "x = 9"));
        Files.write(new File(dir, "y.txt").toPath(), Arrays.asList("a = 1", "b = 3", "c = 2", "d = 2", "e = 5", "y = 0"));
        Files.write(new File(dir, "p.txt").toPath(), Arrays.asList("Process: " + process,
            "Correlation Coefficient: " + coeff, "X Value File Name: x.txt", "Y Value File Name: y.txt",
            "Output File Name: join.txt"));
        WorkingDirectory.set(dir);
        StringWriter sw = new StringWriter();
        new ProcessRunner().run("p.txt", new PrintWriter(sw, true));
        return sw.toString();
    }

    @Test
    public void pearsonThroughR() throws Exception {
        // R: cor.test(c(1,2,2,3,4), c(1,3,2,2,5)) gives r = 0.8385567 and p = 0.0759551
        String out = run("Correlation", "Pearson's r");
        // (?s) lets .* match across lines. \d* accepts any further digits after the checked ones.
        assertTrue(out, out.matches("(?s).*Coefficient = 0\\.838556\\d*\\s+P-Value     = 0\\.075955.*"));
        List<String> join = Files.readAllLines(new File(dir, "join.txt").toPath());
        // The last five lines of join.txt hold each shared name with its x value and then its y
        // value.
        assertEquals(Arrays.asList("a | 1.0 | 1.0", "b | 2.0 | 3.0", "c | 2.0 | 2.0", "d | 3.0 | 2.0",
            "e | 4.0 | 5.0"), join.subList(join.size() - 5, join.size()));
    }

    @Test
    public void coefficientNames() {
        // The names must match exactly; the lower-case 'pearson' is rejected.
        assertTrue(CorrelationManager.parseCorrelator("Pearson's r") instanceof RPearson);
        assertTrue(CorrelationManager.parseCorrelator("Spearman's rho") instanceof RSpearman);
        assertTrue(CorrelationManager.parseCorrelator("Kendall's tau") instanceof RKendall);
        try {
            CorrelationManager.parseCorrelator("pearson");
            fail();
        } catch (ApplicationException e) {
            assertTrue(e.getMessage().contains("'pearson' is unrecognizable"));
        }
    }

    @Test
    public void kendallTauB() throws Exception {
        String out = run("Kendall Tau", "Kendall's Tau B");
        // Tau-b divides S by the square root of (10 - 1 tie in x) × (10 - 1 tie in y): 6 / 9 ≈
        // 0.667. N counts the 5 paired names.
        assertTrue(out, out.contains("Statistic = 0.6666666666666666") && out.contains("N         = 5"));
    }

    @Test
    public void kendallVarianceOfLargeSamples() {
        // With no ties, var(S) = n(n-1)(2n+5)/18, whose product overflows an int for n = 1100.
        double[] x = new double[1100];
        for (int i = 0; i < x.length; i++) x[i] = i;
        // x is compared with itself, so there are no ties. The expected value starts from 1100.0,
        // so it is worked out in double: about 2.67e9 / 18.
        assertEquals(1100.0 * 1099 * 2205 / 18, new KendallTauB<String>().getVarS(x, x), 1e-6);
    }

    @Test
    public void kendallTauA() throws Exception {
        // S = 6 over all 10 pairs, the ties counted in
        String out = run("Kendall Tau", "Kendall's Tau A");
        // The trailing newline makes the match exact: 6 / 10 is 0.6.
        assertTrue(out, out.contains("Statistic = 0.6\n"));
    }
}
