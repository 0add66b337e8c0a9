/*
 * Adapts GreetingProcess to the shell's manager interface: setInput reads the single required
 * "Seed" value, parses it as a long and builds the process, and execute runs that process into a
 * SingleRm and prints its results. getProcess and execute depend on setInput having been called
 * first; otherwise checkState throws IllegalStateException. The keyword sets tell callers that
 * "Seed" is required and that no optional keys exist.
 */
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

public class GreetingManager extends AbstractProcessManager
  implements KernelProcessManager<String,String>
{
  public static final UnmodifiableSet<String> requiredKeywords;
  public static final UnmodifiableSet<String> optionalKeywords;
  static {
    Set<String> requiredSet = new TreeSet<String>();

    requiredSet.add("Seed");

    requiredKeywords =
      new UnmodifiableSet<String>(requiredSet);

    // No optional keywords, so the published optional set is empty.
    Set<String> optionalSet = Collections.emptySet();

    optionalKeywords =
      new UnmodifiableSet<String>(optionalSet);
  }

  private GreetingProcess process;

  public Set<String> getRequiredKeys()
  {
    return requiredKeywords;
  }

  public Set<String> getOptionalKeys()
  {
    return optionalKeywords;
  }

  public KernelProcess<?> getProcess()
  {
    checkState();

    return process;
  }

  public void setInput(ManagerInput<String,String> input, PrintWriter out)
  {
    String x = input.getRequiredValue("Seed");

    long seed = new LongFormatV1().parsePrimitive(x);

    // Each call replaces any earlier process, so calling setInput again reseeds the manager.
    process = new GreetingProcess(seed);
  }

  public void execute(PrintWriter out)
  {
    checkState();

    SingleRm<String> rm = new SingleRm<String>();

    process.run(rm);

    // The results string is printed with a trailing period on one line.
    out.println( rm.getResults() + "." );
  }

  private void checkState()
  {
    // A null process is the only state check, so it means setInput has not run yet.
    if(process == null) {
      String message = "No manager input was provided.";

      throw new IllegalStateException(message);
    }
  }
}
