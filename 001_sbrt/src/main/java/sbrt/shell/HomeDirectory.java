package sbrt.shell;

import java.io.File;

/**
 * Provides access to the SBRT's home directory.
 */
public class HomeDirectory {

    /**
     * Constructs a HomeDirectory instance.
     */
    public HomeDirectory() { }

    /**
     * Returns the SBRT's home directory. The option "-Dsbrt.home.directory" must
     * be supplied to the Java Virtual Machine when starting the SBRT, and it
     * must be assigned an appropriate value (a directory).
     *
     * @return the SBRT's home directory.
     */
    public static File get() {

        // This is null when the option is absent. An empty value is not rejected here.
        String name = System.getProperty("sbrt.home.directory");

        // Verify that the option was provided.

        if (name == null) {

            String s = "The SBRT's home directory could not be determined. The "
                     + "option '-Dsbrt.home.directory' must be supplied to the "
                     + "Java Virtual Machine, and it must be assigned an "
                     + "appropriate value.";
            throw new ApplicationException(s);
        }

        // isDirectory is false both for a missing path and for a regular file, so both cases give
        // the same error. A relative name resolves against the JVM's current directory.
        File homeDir = new File(name);

        // Verify that the value is a directory.

        if (!homeDir.isDirectory()) {

            String s = "The provided value for the SBRT's home directory '"
                     + name + "' is not a directory. The option "
                     + "'-Dsbrt.home.directory' must be assigned an "
                     + "appropriate value when supplied to the Java Virtual "
                     + "Machine.";
            throw new ApplicationException(s);
        }

        return homeDir;
    }
}
