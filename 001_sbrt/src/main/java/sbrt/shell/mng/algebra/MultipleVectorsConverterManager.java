/*
 * Splits a column-format file of string maps into separate files, writing each row to its own
 * row-format file. The output names come from a second text file that is read in step with the
 * rows: the first row goes to the first name, the second row to the second name, and so on. The
 * loop is driven by the rows, so spare names at the end are ignored, while running out of names
 * stops the run with an ApplicationException. Both input files are closed whether or not the
 * conversion succeeds.
 */
package sbrt.shell.mng.algebra;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.ComiFile;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.RomoFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.ShellProcessManager;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.MapFormat;

public final class MultipleVectorsConverterManager extends AbstractProcessManager
        implements ShellProcessManager<String, String> {

    public static final UnmodifiableSet<String> requiredKeywords;
    public static final UnmodifiableSet<String> optionalKeywords;

    static {
        Set<String> requiredSet = new TreeSet<String>();
        requiredSet.add("Input File");
        // This keyword names a file that lists the output names; it does not name an output file
        // itself.
        requiredSet.add("Output File Name File");

        requiredKeywords = new UnmodifiableSet<String>(requiredSet);

        Set<String> optionalSet = Collections.emptySet();

        optionalKeywords = new UnmodifiableSet<String>(optionalSet);
    }

    public MultipleVectorsConverterManager() {
        super();
    }

    public UnmodifiableSet<String> getRequiredKeys() {
        return requiredKeywords;
    }

    public UnmodifiableSet<String> getOptionalKeys() {
        return optionalKeywords;
    }

    public void setInput(ManagerInput<String, String> input, PrintWriter out) {
        super.check(input);

        inputFileName = input.getRequiredValue("Input File");
        outputFileNameFile = input.getRequiredValue("Output File Name File");
    }

    /**
     * Only inputFileName is tested, as setInput sets both names in the same call.
     */
    private void checkState() {
        if (inputFileName == null) {
            String message = "No input was provided.";
            throw new IllegalStateException(message);
        }
    }

    @Override
    public void execute(PrintWriter out) {
        checkState();

        // One string-to-string format is used both for reading the rows and for writing each
        // output file.
        MapFormat<String, String> mapFormat = EqualsMapFormatV1
                .<String, String> getBasic();

        out.print("Opening '" + inputFileName + "' ... ");
        out.flush();
        ComiFile<String, String> input = new ComiFile<String, String>(
                inputFileName, mapFormat);
        out.println("DONE");

        out.print("Opening '" + outputFileNameFile + "' ... ");
        out.flush();
        InputFile<String> fileNames = TextInputFile
                .<String> getBasic(outputFileNameFile);
        out.println("DONE");

        out.println();

        out.print("Converting ... ");
        out.flush();

        // Explicit iterators are used so that the two sources can be advanced together, one name
        // for each row.
        Iterator<Map<String, String>> inputIterator = input.iterator();
        Iterator<String> nameIterator = fileNames.iterator();
        try {
            while (inputIterator.hasNext()) {
                Map<String, String> map = inputIterator.next();

                if (!nameIterator.hasNext()) {
                    String message = "The file '" + outputFileNameFile
                            + "' contains too few output file names.";
                    // Files for earlier rows have already been written when this is thrown, and
                    // the two input files are closed on the way out.
                    throw new ApplicationException(message);
                }

                String name = nameIterator.next();
                // Each output file holds exactly one map and is closed as soon as it has been
                // written, even if writing fails, so at most one output file is open at a time.
                RomoFile<String, String> output = new RomoFile<String, String>(name,
                        mapFormat);
                try {
                    output.addData(map);
                } finally {
                    output.close();
                }
            }

            out.println("DONE");
            out.println();
        } finally {
            closeFile(input, out);
            closeFile(fileNames, out);
        }

    }

    /**
     * This is recorded by setInput; the files are opened only in execute.
     */
    private String inputFileName;
    private String outputFileNameFile;
}
