/*
 * Gathers many row-format files, each holding one vector as a map of strings, into a single
 * column-format file with one row per input file. The input file names are read from a text file.
 * The required variables are parsed from the Data Headers value in setInput and become the
 * output's columns, and every input vector must give a value for each of them or the run stops
 * with an ApplicationException. The output file and the name list are closed whether or not the
 * conversion succeeds.
 */
package sbrt.shell.mng.algebra;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.ComoFile;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.RomiFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.ShellProcessManager;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.LinkedHashSetFormat;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.PipeSetFormat;

public final class SingleVectorConverterManager extends AbstractProcessManager
        implements ShellProcessManager<String, String> {

    public static final UnmodifiableSet<String> requiredKeywords;
    public static final UnmodifiableSet<String> optionalKeywords;

    static {
        Set<String> requiredSet = new TreeSet<String>();
        requiredSet.add("Input File Name File");
        requiredSet.add("Data Headers");
        requiredSet.add("Output File Name");

        requiredKeywords = new UnmodifiableSet<String>(requiredSet);

        Set<String> optionalSet = Collections.emptySet();

        optionalKeywords = new UnmodifiableSet<String>(optionalSet);
    }

    public SingleVectorConverterManager() {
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

        inputFileNameFile = input.getRequiredValue("Input File Name File");
        outputFileName = input.getRequiredValue("Output File Name");

        // The headers are parsed here rather than in execute, so a malformed header value fails
        // before any file is opened.
        LinkedHashSetFormat<String> setFormat = PipeSetFormat
                .<String> getBasic();
        String headerString = input.getRequiredValue("Data Headers");
        headers = setFormat.parse(headerString);
    }

    /**
     * Only inputFileNameFile is tested, as setInput sets all three fields in the same call.
     */
    private void checkState() {
        if (inputFileNameFile == null) {
            String message = "No input was provided.";
            throw new IllegalStateException(message);
        }
    }

    @Override
    public void execute(PrintWriter out) {
        checkState();

        out.print("Opening '" + inputFileNameFile + "' ... ");
        out.flush();
        InputFile<String> fileNames = TextInputFile
                .<String> getBasic(inputFileNameFile);
        out.println("DONE");

        MapFormat<String, String> mapFormat = EqualsMapFormatV1
                .<String, String> getBasic();
        out.print("Opening '" + outputFileName + "' ... ");
        out.flush();
        // The parsed headers fix the output's columns.
        ComoFile<String, String> output = new ComoFile<String, String>(
                outputFileName, headers, mapFormat);
        out.println("DONE");

        out.println();

        out.print("Converting ... ");
        out.flush();

        try {
            for (String name : fileNames) {

                // Each input file is read completely into a map and closed before its contents are
                // checked, so at most one vector file is open at a time.
                RomiFile<String, String> iFile = new RomiFile<String, String>(name,
                        mapFormat);
                Map<String, String> map;
                try {
                    map = iFile.getMap();
                } finally {
                    iFile.close();
                }

                // Every header must be present, but extra keys are not rejected here. With headers
                // a and b, a file holding a, b and c passes this check, while a file holding only
                // a fails with a message naming b.
                for (String variable : headers) {
                    if (!map.containsKey(variable)) {
                        String message = "The vector contained in the file '"
                                + name + "' does not contain a value for the variable '"
                                + variable + "'.";
                        // Rows from earlier files are already written when this is thrown, and
                        // both files are closed on the way out.
                        throw new ApplicationException(message);
                    }
                }

                // The whole map, including any keys beyond the headers, is passed to the output
                // file.
                output.addData(map);
            }

            out.println("DONE");
            out.println();
        } finally {
            closeFile(output, out);
            closeFile(fileNames, out);
        }
    }

    private String inputFileNameFile;
    private String outputFileName;
    /**
     * These are parsed in setInput from the Data Headers value and serve both as the output's
     * columns and as the variables that each input must contain.
     */
    private Set<String> headers;
}
