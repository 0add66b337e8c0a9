package sbrt.shell.mng;

import sbrt.kernel.KernelProcess;

/**
 * @param <K> The class of the keywords known by this {@code ProcessManager} .
 * @param <V> The class of the values provided for the keywords in the input to
 *        this {@code ProcessManager} .
 */
public interface KernelProcessManager<K, V> extends
	ProcessManager<K, V> {

    /**
     * @return A process that was specified by the input to this
     *         {@code ProcessManager} .
     */
    KernelProcess<?> getProcess();
}
