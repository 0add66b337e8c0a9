package sbrt.shell.mng;

import java.io.PrintWriter;
import java.util.Set;

/**
 * @param <K> The class of the keywords known by this {@code ProcessManager} .
 * @param <V> The class of the values provided for the keywords in the input to
 *        this {@code ProcessManager} .
 * @see ShellProcessManager
 */
public interface ProcessManager<K, V> {

    /**
     * @return The keywords that <strong>must</strong> be specified in the input
     *         to this {@code ProcessManager} .
     */
    Set<K> getRequiredKeys();

    /**
     * @return The keywords that <strong>may</strong> be specified in the input
     *         to this {@code ProcessManager} .
     */
    Set<K> getOptionalKeys();

    /**
     * @param input The input to this {@code ProcessManager} . This is
     *        equivalent to calling {@code setInput} with a
     *        {@code PrintWriter} that discards its output.
     * @throws ApplicationException If the value provided for a contraint does
     *         not meet the contraint.
     * @throws NullPointerException If the input is {@code null} .
     */
    void setInput(ManagerInput<K, V> input);

    /**
     * @param input The input to this {@code ProcessManager} .
     * @param out A {@code PrintWriter} to which informative messages can be
     *        written. It is guaranteed to be not {@code null} .
     * @throws ApplicationException If the value provided for a contraint does
     *         not meet the contraint.
     * @throws NullPointerException If the input is {@code null} .
     */
    void setInput(ManagerInput<K, V> input, PrintWriter out);

    /**
     * Runs a {@code MonitoredProcess} as if it ran at the shell command line.
     * This is equivalent to calling {@code execute} with a
     * {@code PrintWriter} that discards its output.
     */
    void execute();

    /**
     * Runs a {@code MonitoredProcess} as if it ran at the shell command line.
     * 
     * @param out A {@code PrintWriter} to which informative messages can be
     *        written. It is guaranteed to be not {@code null} .
     * @throws IllegalStateException If {@code setInput} has not been called.
     */
    void execute(PrintWriter out);
    
    /**
     * Validates input against getRequiredKeys and getOptionalKeys without storing it. In
     * AbstractProcessManager it throws ApplicationException for the first unknown key, or for a
     * required key that is missing or mapped to null. Unknown keys are checked first, so an input
     * with both problems reports the unknown key.
     */
    void check(ManagerInput<K, V> input);
}
