/*
 * Base for iterators over a file's contents; it gives subclasses a shared check that a named file
 * can be opened before they read it.
 */
package sbrt.shell.io;

import java.io.File;
import java.util.Iterator;

import sbrt.shell.ApplicationException;

public abstract class FileLineIterator<E> implements Iterator<E> {

    /**
     * Checks existence, then regular-file status, then readability, and throws an
     * ApplicationException at the first failure; only the existence message shows the absolute
     * path, the others repeat the name as given.
     */
    protected static void checkFile(String fileName) {
        File f = new File(fileName);
        if (!f.exists()) {
            String s = new StringBuilder("The file '").append(f
                    .getAbsolutePath()).append("' does not exist.").toString();
            throw new ApplicationException(s);
        }
        if (!f.isFile()) {
            String s = new StringBuilder("The file '").append(fileName).append(
                    "' is not a normal file.").toString();
            throw new ApplicationException(s);
        }
        if (!f.canRead()) {
            String s = new StringBuilder("The file '").append(fileName).append(
                    "' cannot be read.").toString();
            throw new ApplicationException(s);
        }
    }
}
