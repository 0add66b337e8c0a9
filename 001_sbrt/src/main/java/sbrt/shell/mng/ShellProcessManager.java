package sbrt.shell.mng;

/**
 * @param <K> The class of the keywords known by this {@code ProcessManager} .
 * @param <V> The class of the values provided for the keywords in the input to
 *        this {@code ProcessManager} .
 */
public interface ShellProcessManager<K, V> extends
	ProcessManager<K, V> {
}
