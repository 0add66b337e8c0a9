/*
 * Checks that a process file with a bad start fails with a readable message: a line without a
 * colon, no Process key, an unknown process name, and a known process missing a required key.
 * failure writes the file to a temporary folder and returns the flattened message. It fails the
 * test if the run succeeds.
 */
package sbrt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import sbrt.shell.WorkingDirectory;

public class StartRulesTest {

    private static String failure(String... lines) throws Exception {
        File dir = Files.createTempDirectory("start").toFile();
        Files.write(new File(dir, "process.txt").toPath(), Arrays.asList(lines));
        WorkingDirectory.set(dir);
        try {
            new ProcessRunner().run("process.txt", new PrintWriter(new StringWriter()));
        } catch (FatalException e) {
            return e.getMessage().replace("\\\n", "").replace('\n', ' ');
        }
        // fail throws, so the return after it is never reached.
        fail("the process file ran");
        return null;
    }

    @Test
    public void processFileErrors() throws Exception {
        String m = failure("Process Greeting");
        assertTrue(m, m.contains("The delimiter ':' is not present in 'Process Greeting'."));
        m = failure("Seed: 1");
        assertTrue(m, m.contains("Process"));
        m = failure("Process: No Such Thing");
        assertTrue(m, m.contains("The process 'No Such Thing' does not exist in"));
        m = failure("Process: Path Id");
        assertTrue(m, m.contains("Edge File"));
    }
}
