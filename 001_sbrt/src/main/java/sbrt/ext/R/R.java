package sbrt.ext.R;

import org.rosuda.JRI.REXP;
import org.rosuda.JRI.Rengine;

/**
 * Manages the link to the R engine via JRI.
 */
public final class R {
    private static Rengine re;
    private static Object key; // may be shared or thrown around, just check
                               // the instance by 'isKey(Object potentialKey)'

    private R() {

    }

    /**
     * Is there an owner for the R engine?
     */
    public static boolean isLocked() {
        if (key != null) {
            return true;
        }

        return false;
    }

    /**
     * Is this potential key a valid one?
     * 
     * @param potentialKey
     *            the object to check against the internal key
     * @return <code>true</code> if the potential key is <i>the</i> key
     */
    public static boolean isKey(Object potentialKey) {
        if (potentialKey == null) {
            return false;
        }

        if (key == potentialKey) {
            return true;
        }

        return false;
    }

    /**
     * Lock the r engine returning an object that can only be used to unlock it
     * later.
     * 
     * @return the key
     */
    public static Object lock() {
        if (isLocked()) {
            String s = "The R engine is already locked.";
            throw new IllegalStateException(s);
        }

        return key = new Object();
    }

    /**
     * Unlock the r engine. For this method to have an affect, both the engine
     * needs to be locked and the correct key must be given.
     * 
     * @param key
     *            the key received upon the <tt>lock</tt> method
     */
    public static void unlock(Object key) {
        if (!isLocked()) {
            return;
        }

        if (isKey(key)) {
            R.key = null;
        }

    }

    /**
     * Evaluates the given statement in R (calls {@link Rengine#eval(String)}).
     * If R could not be started, then {@link JriException} will be thrown. Note
     * that the return value can be null.
     * 
     * @param r_statement
     *            the statement to be evaluated
     * @return the result of the evaluation or null
     */
    public static REXP eval(String r_statement, Object key) {
        if (!isKey(key)) {
            String s = "Not the right key: " + key;
            throw new IllegalArgumentException(s);
        }

        startR();

        try {
            return re.eval(r_statement);
        }
        catch (Throwable t) {
            throw new JriException(t);
        }
    }

    /**
     * Checks if the engine is running and if not, creates a new one.
     */
    public static void startR() {
        if (!isRunning()) {
            makeEngine();
        }
    }

    /**
     * Is there an active R engine for today?
     */
    private static boolean isRunning() {
        if (re == null) {
            return false;
        }

        return re.waitForR();
    }

    /**
     * Creates the engine (should be called if not already started).
     */
    private static void makeEngine() {
        String[] rArgs = { "--vanilla" };
        DummyConsole c = new DummyConsole();

        try {
            re = new Rengine(rArgs, false, c);
        }
        catch (Throwable t) {
            throw new JriException(t);
        }

        if (!re.waitForR()) {
            String s = "R could not be started.";
            throw new IllegalStateException(s);
        }
    }

}
