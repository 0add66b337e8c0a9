package sbrt.shell.mng;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import sbrt.FatalException;
import sbrt.ProcessRunner;
import sbrt.shell.WorkingDirectory;

/** Runs a process file through ProcessRunner, as the program does, in a fresh directory. */
final class Jobs {

    private static File dir;

    /** Writes the input files (name, content pairs) and the process file p.txt, then runs it. */
    static String run(String process, String... files) throws Exception {
        dir = Files.createTempDirectory("job").toFile();
        for (int i = 0; i < files.length; i += 2)
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes());
        Files.write(new File(dir, "p.txt").toPath(), process.getBytes());
        WorkingDirectory.set(dir);
        StringWriter sw = new StringWriter();
        new ProcessRunner().run("p.txt", new PrintWriter(sw, true));
        return sw.toString();
    }

    /** The error message of a run that must fail, unwrapped to one line. */
    static String error(String process, String... files) throws Exception {
        try {
            run(process, files);
        } catch (FatalException e) {
            return e.getMessage().replace("\\\n", "").replace('\n', ' ');
        }
        fail("the process ran");
        return null;
    }

    /** The lines of an output file of the last run, less its 3-line banner and blank line. */
    static List<String> output(String name) throws Exception {
        List<String> lines = Files.readAllLines(new File(dir, name).toPath());
        return lines.subList(4, lines.size());
    }

    static List<String> lines(String... lines) {
        return Arrays.asList(lines);
    }
}
