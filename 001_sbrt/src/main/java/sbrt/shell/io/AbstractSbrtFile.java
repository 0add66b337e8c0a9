package sbrt.shell.io;

import java.io.File;
import java.io.IOException;

import sbrt.shell.ApplicationException;
import sbrt.shell.WorkingDirectory;

/**
 * AbstractSbrtFile is a low-level base class for File classes.  This class doesn't
 * create or manage the files directly, but it provides a static method for
 * determining the canonical name of a file.
 *  
 */
public class AbstractSbrtFile {

    //  STATIC METHODS

    /**
     * Returns the canonical name for a file
     * 
     * @param fileName
     *          the name of the file
     * 
     * @return
     *          the canonical name
     */
    public static String getCanonicalName(String fileName) {
        File f = new File(fileName);
        // Relative names are resolved against the working directory at call time, so the result
        // changes if the working directory changes.
        if (!f.isAbsolute())
            f = new File(WorkingDirectory.get() + File.separator + fileName);

        try {
            // getCanonicalPath removes "." and ".." segments and gives an absolute path.
            return f.getCanonicalPath();
        } catch (IOException e) {
            String s = "The canonical path of '" + fileName + "' could not be determined.";
            throw new ApplicationException(s, e);
        }
    }
}
