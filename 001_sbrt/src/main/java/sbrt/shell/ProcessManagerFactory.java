package sbrt.shell;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import sbrt.shell.io.RomiFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.MapManagerInput;
import sbrt.shell.mng.ProcessManager;
import sbrt.shell.text.ColonMapFormatV1;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.MapFormat;

/**
 * Constructs process manager instances.
 */
public class ProcessManagerFactory {

    /**
     * The default file name for a file which maps processes to their respective
     * class names.
     */
    private static final String DEFAULT_NAME = "sbrt_process_names.txt";

    /**
     * The key for a map element, whose value is the name of the Option that
     * refers to a process.
     */
    public static final String PROCESS = "Process";
    
    /**
     * The key for a map element, whose value is the name of the Option that
     * refers to a file containing process name data. File names are relative to
     * the working directory.
     */
    public static final String PROCESS_NAME_FILE = "Process Name File";

    /**
     * Constructs a ProcessManagerFactory instance. Calling this constructor is
     * prohibited.
     */
    private ProcessManagerFactory() { }

    /**
     * Returns the class that corresponds to the class name.
     *
     * @param className the fully qualified name of the class.
     * @return the class.
     */
    @SuppressWarnings("unchecked")
    private static Class<ProcessManager<String, String>> getClass(String className) {

        // Obtain the class of the process manager.

        Class<ProcessManager<String, String>> c;

        // ExceptionInInitializerError is a LinkageError, so it must be caught first to be handled
        // separately.
        try {

            // The cast is unchecked, so a class that is not a ProcessManager is not rejected here.
            c = (Class<ProcessManager<String, String>>) Class.forName(className);
        }
        catch (ExceptionInInitializerError e) {

            Throwable cause = e.getCause();

            if (cause instanceof ApplicationException) {

                // An ApplicationException raised by a static initializer is rethrown unwrapped, so
                // its own message reaches the user.
                throw (ApplicationException) cause;
            }
            else {

                String s = "An unexpected exception has occurred in a static "
                         + "initializer in the class '" + className + "'.";
                throw new ApplicationException(s, cause);
            }
        }
        catch (LinkageError e) {

            String s = "A linkage error has occurred for the class '" +
                       className + "'.";
            throw new ApplicationException(s, e);
        }
        catch (ClassNotFoundException e) {

            String s = "The class '" + className + "' was not found.";
            throw new ApplicationException(s, e);
        }

        return c;
    }

    /**
     * Prints the given manager input.
     * 
     * @param input the manager input. Mapping order is preserved.
     * @param out the output stream-- typically the console.
     */
    public static void printInput(ManagerInput<String, String> input, PrintWriter out) {
        
        MapFormat<String, String> f = ColonMapFormatV1.getBasic();

        // The title is 28 characters. The loop prepends and appends '#' in turn until the length
        // is 79, so 26 are added in front and 25 behind.
        StringBuilder header = new StringBuilder(100);
        header.append("#  Process Specifications  #");

        while (header.length() < 79) {

            header.insert(0, '#');
            
            if (header.length() < 79) header.append('#');
        }
        
        out.println(header);
        
        // Print the inputs to process.

        for (Map.Entry<String, String> e : input.toMap().entrySet()) {

            out.println(f.formatPair(e));
        }
        
        // The footer is the same 79 characters wide as the header.
        for (int i = 0; i < header.length() && i < 79; i++) {
            
            out.print('#');
        }
        
        out.println();
    }

    /**
     * Obtains the name of the file that contains the process name data.
     *
     * @param input the user input.
     * @return the path of the file.
     */
    private static String getProcessNameFile(ManagerInput<String, String> input) {

        // Attempt to get the file name from the input.

        String fileName = input.getOptionalValue(PROCESS_NAME_FILE);

        // A named file resolves against the current WorkingDirectory, and its existence is not
        // checked here, unlike the default file.
        if (fileName != null) {

            // Create the file using the name.

            File f = new File(WorkingDirectory.get(), fileName);

            return f.getPath();
        }

        // Use the "default" file.

        File home = HomeDirectory.get();
        // The home directory is only read when no file is named. Reading it throws if the home
        // option is missing or is not a directory.
        File file = new File(home, DEFAULT_NAME);

        if (!file.exists()) {

            String s = "The default process name file '" + DEFAULT_NAME
                     + "' could not be found. A process name file must, "
                     + "therefore, be specified manually.";
            throw new ApplicationException(s);
        }

        return file.getPath();
    }
    
    /**
     * Constructs the desired ProcessManager subclass.
     *
     * @param input the manager inputs.
     * @param out the stream where status information will be output.
     * @return the desired instance.
     */
    public static ProcessManager<String, String> make(ManagerInput<String, String> input,
                                                      PrintWriter out) {

        // The input is echoed before any validation, so the user sees the specifications even when
        // construction fails.
        printInput(input, out);
        out.println();

        // Obtain the name of the process.

        String processName = input.getRequiredValue(PROCESS);

        // Create the class map.

        String processNameFile = getProcessNameFile(input);
        MapFormat<String, String> format = EqualsMapFormatV1.getBasic();
        RomiFile<String, String> file;
        file = new RomiFile<>(processNameFile, format);

        // The lookup is an exact match on the process name as given.
        String className;
        try {
            className = file.getMap().get(processName);
        } finally {
            file.close();
        }

        // Verify the name of the process.

        if (className == null) {

            String s = "The process '" + processName + "' does not exist in '"
                     + file.getCanonicalName() + "'.";
            throw new ApplicationException(s);
        }

        Class<ProcessManager<String, String>> managerType = getClass(className);

        ProcessManager<String, String> manager = null;

        // Create the process manager instance.

        try {

            // getConstructor finds only public constructors, so the manager class needs a public
            // no-argument constructor.
            Class[] parameters = new Class[0];
            Constructor<ProcessManager<String, String>> constructor;
            constructor = managerType.getConstructor(parameters);

            Object[] initArgs = new Object[0];
            manager = constructor.newInstance(initArgs);

            // Create a new ManagerInput.
            
            Map<String, String> managerInputs = input.toMap();
            // Only the manager's own options are passed on. The input keeps its original name.
            managerInputs.remove(PROCESS);         // No longer needed.
            managerInputs.remove(PROCESS_NAME_FILE); // No longer needed.
            
            input = new MapManagerInput<>(managerInputs, input.getName());
            
            // This call lies outside the reflective call, so its exceptions are not wrapped in
            // InvocationTargetException and pass the handlers below unchanged.
            manager.setInput(input, out);
            
            return manager;
        }
        catch (NoSuchMethodException e) {

            String s = "The class '" + managerType.getName() + "' was not "
                     + "properly implemented.";
            throw new ApplicationException(s, e);
        }
        catch (InstantiationException e) {

            String s = "The class '" + managerType.getName() + "' is abstact.";
            throw new ApplicationException(s, e);
        }
        catch (IllegalAccessException e) {

            String s = "The constructor for '" + managerType.getName()
                     + "' is inaccessible.";
            throw new ApplicationException(s, e);
        }
        catch (InvocationTargetException e) {

            // Only exceptions from the constructor arrive here. An ApplicationException is
            // unwrapped so its message is kept.
            Throwable cause = e.getCause();

            if (cause instanceof ApplicationException) {

                throw (ApplicationException) cause;
            }
            else {

                String s = "The constructor for '" + managerType.getName()
                         + "' threw an unknown exception during instantiation.";
                throw new ApplicationException(s, cause);
            }
        }
    }
}
