package sbrt.ext.R;

import org.rosuda.JRI.RMainLoopCallbacks;
import org.rosuda.JRI.Rengine;

/**
 * The console handed to the R engine. The program only evaluates statements
 * and reads their results, so R gets no input, its output is dropped and no
 * dialogs are shown.
 */
public class DummyConsole implements RMainLoopCallbacks {

    public void rWriteConsole(Rengine re, String text, int oType) {
    }

    public void rBusy(Rengine re, int which) {
    }

    /**
     * No input: <code>null</code> tells R that the console has nothing to read.
     */
    public String rReadConsole(Rengine re, String prompt, int addToHistory) {
        return null;
    }

    public void rShowMessage(Rengine re, String message) {
    }

    public String rChooseFile(Rengine re, int newFile) {
        return null;
    }

    public void rFlushConsole(Rengine re) {
    }

    public void rSaveHistory(Rengine re, String filename) {
    }

    public void rLoadHistory(Rengine re, String filename) {
    }

}
