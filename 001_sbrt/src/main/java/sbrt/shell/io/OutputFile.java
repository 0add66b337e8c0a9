/*
 * Combines the file lifecycle of SbrtFile with the data-receiving contract of ResultsManager.
 */
package sbrt.shell.io;

import sbrt.kernel.io.ResultsManager;

public interface OutputFile<T> extends SbrtFile, ResultsManager<T> {
}
