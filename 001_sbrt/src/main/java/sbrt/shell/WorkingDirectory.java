package sbrt.shell;

import java.io.File;

/**
 * Provides access to the SBRT's working directory. The initial working
 * directory defaults to the directory that the JVM was invoked from
 * (user.dir).
 */
public class WorkingDirectory {

    /**
     * The current working directory.
     */
    private static File workingDir;

    // Initialize workingDir.

    static {

        // user.dir is read once at class initialization, so later changes to that property are not
        // seen.
        File userDir = new File(System.getProperty("user.dir"));
        workingDir = userDir;
    }

    /**
     * @return the current working directory.
     */
    public static File get() {

        // The value is shared by all callers, and set changes it for every later call.
        return workingDir;
    }

    /**
     * Sets the current working directory. The value must be a directory,
     * otherwise an ApplicationException is thrown, and the current working
     * directory is not changed.
     *
     * @param workingDir the new working directory.
     */
    public static void set(File workingDir) {

        // A missing path is not a directory, so it is rejected and the old value kept. A relative
        // path resolves against the JVM's directory, not the current working directory.
        if (workingDir.isDirectory()) {

            WorkingDirectory.workingDir = workingDir;
        }
        else {

            String s = "The file '" + workingDir + "' is not a directory.";
            throw new ApplicationException(s);
        }
    }

    /**
     * Sets the current working directory. The value must be a directory,
     * otherwise an ApplicationException is thrown, and the current working
     * directory is not changed.
     *
     * @param workingDir the new working directory.
     */
    public static void set(String workingDir) {

        set(new File(workingDir));
    }
}
