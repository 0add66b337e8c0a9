/*
 * Runs the Greeting process three ways and checks what it prints: in this JVM from a process file
 * in a fresh temporary directory, in this JVM from a map of settings, and as a child java process
 * through the command line. The child gets this JVM's class path and sbrt.home.directory property,
 * and the test checks its exit code and both of its streams.
 */
package ixtera.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sbrt.FatalException;
import sbrt.ProcessRunner;
import sbrt.shell.WorkingDirectory;

public class GreetingJobTest {

    @Test
    public void greetingRunsFromAProcessFileThroughTheShippedNameFile() throws Exception {
        File dir = Files.createTempDirectory("greeting").toFile();
        Files.write(new File(dir, "greeting.txt").toPath(), Arrays.asList("# a greeting", "Process: Greeting", "Seed: 1"));
        // Set before run, which is given only the relative name greeting.txt.
        WorkingDirectory.set(dir);
        StringWriter text = new StringWriter();
        new ProcessRunner().run("greeting.txt", new PrintWriter(text, true));
        String out = text.toString();
        assertTrue(out, out.contains("Process Specifications"));
        assertTrue(out, out.contains("Hello."));
        assertTrue(out, out.trim().endsWith("The program finished successfully."));
    }

    @Test
    public void aSeedThatIsNoNumberFails() {
        try {
            new ProcessRunner().run(new sbrt.shell.mng.MapManagerInput<String, String>(
                java.util.Map.of("Process", "Greeting", "Seed", "one")), new PrintWriter(new StringWriter()));
            fail();
        } catch (FatalException e) {
            // A seed that can't be read as a whole number ends the run with a FatalException
            // rather than with output.
            assertTrue(e.getMessage(), e.getMessage().contains("'one' is not parsable as a whole number."));
        }
    }

    /**
     * Returns the child's exit code, standard output and standard error, in that order; both
     * streams are read to their end before waitFor.
     */
    private static String[] start(String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList("java",
            "-Dsbrt.home.directory=" + System.getProperty("sbrt.home.directory"),
            "-cp", System.getProperty("java.class.path"), "sbrt.Sbrt"));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).start();
        String out = new String(p.getInputStream().readAllBytes());
        String err = new String(p.getErrorStream().readAllBytes());
        return new String[] { Integer.toString(p.waitFor()), out, err };
    }

    @Test
    public void commandLineForms() throws Exception {
        String[] r = start("--Process=Greeting", "--Seed=1");
        // Standard error is the failure message, so a nonzero exit shows why.
        assertEquals(r[2], "0", r[0]);
        assertTrue(r[1].contains("Hello."));

        r = start();
        assertEquals("1", r[0]);
        assertTrue(r[2].contains("usage: sbrt process_file.txt"));

        r = start("-v");
        assertEquals("2.0.0", r[1].trim());

        // Without the leading dashes the same setting is refused with exit code 1.
        r = start("Process=Greeting", "--Seed=1");
        assertEquals("1", r[0]);
        assertTrue(r[2], r[2].contains("ERROR:  The command line argument 'Process=Greeting' does not begin"));
    }
}
