package ixtera.shell;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import ixtera.kernel.GreetingProcess;

import sbrt.kernel.KernelProcess;
import sbrt.kernel.io.SingleRm;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.LongFormatV1;

/**
 * Example {@link KernelProcessManager} for {@link GreetingProcess}.
 * It uses input parameters: a seed is read from given input.
 */
public class GreetingManager extends AbstractProcessManager implements KernelProcessManager<String, String>
{
    /**
     * "Seed" here must match the key read in setInput; the set is built once and wrapped so
     * callers cannot alter it.
     */
    public static final UnmodifiableSet<String> requiredKeywords;
    static
    {
        Set<String> keys = new TreeSet<String>();
        keys.add("Seed");
        requiredKeywords = new UnmodifiableSet<String>(keys);
    }

    /**
     * Built from an empty set, so getOptionalKeys always returns an empty set.
     */
    public static final UnmodifiableSet<String> optionalKeywords;
    static
    {
        Set<String> emptyKeys = Collections.emptySet();
        optionalKeywords = new UnmodifiableSet<String>(emptyKeys);
    }

    /**
     * Stays null until setInput completes; checkState guards each use.
     */
    private GreetingProcess process;

    @Override
    public Set<String> getRequiredKeys()
    {
        return requiredKeywords;
    }

    @Override
    public Set<String> getOptionalKeys()
    {
        return optionalKeywords;
    }

    @Override
    public KernelProcess<?> getProcess()
    {
        // before returning the process, make sure that input has been successfully set
        checkState();

        // we delegate everything to the GreetingProcess created in the setInput method.
        return process;
    }

    @Override
    public void setInput(ManagerInput<String, String> input, PrintWriter out)
    {
        // "Seed" is a required key, so its value can be read directly
        String seedText = input.getRequiredValue("Seed");
        // If parsing throws, the assignment below is skipped and any process from an earlier call
        // is kept.
        long seed = new LongFormatV1().parsePrimitive(seedText);

        // and pass the seed to the greeting process
        process = new GreetingProcess(seed);
    }

    /**
     * Reuses the same process, so its generator advances and a second call may print a different
     * greeting.
     */
    @Override
    public void execute(PrintWriter out)
    {
        checkState();

        // use a non-parallel results manager, which we will store the greeting in.
        SingleRm<String> rm = new SingleRm<String>();

        // execute the process, using the results manager to store the computed greeting
        process.run(rm);

        // print the greeting we obtained
        out.println(rm.getResults() + ".");
    }

    /**
     * Both getProcess and execute call this, so neither works before setInput.
     */
    private void checkState()
    {
        if (process == null)
        {
            // throw a state exception. If you think about it, it is similar to a
            // NullPointerException but we can give a more sensible message
            String message = "No manager input was provided.";
            throw new IllegalStateException(message);
        }
    }
}
