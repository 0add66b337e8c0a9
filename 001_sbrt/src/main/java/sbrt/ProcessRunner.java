/*
 * Runs a process named by a file or given as a ManagerInput. Every overload funnels into
 * run(ManagerInput, PrintWriter), wrapping streams in an autoflushing PrintWriter. Any Throwable
 * raised while building or executing the manager is turned by interpret into a FatalException and
 * thrown. Some error kinds also append a timestamp, the throwable and its stack trace to an error
 * log, and the message then points the user to that log.
 */
package sbrt;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

import sbrt.kernel.utilities.Util;
import sbrt.shell.ApplicationException;
import sbrt.shell.ProcessManagerFactory;
import sbrt.shell.io.AbstractSbrtFile;
import sbrt.shell.io.ProcessInputFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.ProcessManager;

/** This class is used to execute processes. */
public class ProcessRunner 
{
  /**
   * Opened in append mode, so entries from successive failures accumulate in the same file.
   */
  public static final String ERROR_LOG = "sbrt_error_log.txt";

  public void run(String processFileName, PrintWriter out) {
    run(new ProcessInputFile(processFileName), out);
  }

  public void run(String processFileName, OutputStream out) {
    // Autoflush is on, so each println reaches the stream immediately.
    run(processFileName, new PrintWriter(out, true));
  }

  public void run(String processFileName, PrintStream out) {
    run(processFileName, new PrintWriter(out, true));
  }

  public void run(ManagerInput<String,String> processInput, OutputStream out) {
    run(processInput, new PrintWriter(out, true));
  }

  public void run(ManagerInput<String,String> processInput, PrintStream out) {
    run(processInput, new PrintWriter(out, true));
  }

  public void run(ManagerInput<String,String> processInput, PrintWriter out) {
    try {
      // Errors such as OutOfMemoryError are caught too, so they also get a readable message.
      executeProcess(processInput, out);
    }
    catch(Throwable t) { throw interpret(t); }
  }
  
  public static FatalException interpret(Throwable t) {
    // An existing FatalException is returned unchanged, so an error is never wrapped or logged
    // twice.
    if(t instanceof FatalException)
      return (FatalException) t;
    
    if(t instanceof ApplicationException) {
      Throwable cause = t.getCause();
      
      // Only a non-application cause is logged. For example, an ApplicationException wrapping an
      // IOException logs the IOException's stack trace, while a chain of ApplicationExceptions
      // logs nothing.
      if(cause != null && !(cause instanceof ApplicationException))
        return fatalError(t.getMessage(), cause);
      else
        return fatalError(t.getMessage());
    }
    
    if(t instanceof NoClassDefFoundError) {
      String message = 
         "A required class is missing. "
        +"Please ensure that the proper files are located in the SBRT's 'lib' "
        +"directory.";

      return fatalError(message, t);
    }

    if(t instanceof UnsatisfiedLinkError) {
      String message = 
         "A required library is missing. "
        +"Please ensure that the proper files are located in the SBRT's 'lib' "
        +"directory.";

      return fatalError(message, t);
    }

    if(t instanceof OutOfMemoryError) {
      String message = 
         "The Java Virtual Machine ran out of memory. "
        +"The maximum memory allocated to the JVM can be set by using the "
        +"'-Xmx' option. See the User's Guide for additional information.";

      return fatalError(message, t);
    }
    
    // Anything unmatched above gets a generic message and is always logged.
    String message = 
       "An unknown error has occurred. "
      +"Please report this problem to Alex Sample at the "
      +"email address 'a.sample@lab.example'. "
      +"Please attach the error log and all input files used when the error occurred.";

    return fatalError(message, t);
  }
  
  private void executeProcess(ManagerInput<String,String> processInput, 
                              PrintWriter out)
  {
    ProcessManager<String,String> manager =
     ProcessManagerFactory.make(processInput, out);
    
    manager.execute(out);
    
    // The success line is printed only when execute returns normally; the blank line separates it
    // from the process output.
    out.println();
    out.println("The program finished successfully.");
  }
  
  private static FatalException fatalError(String message) {
    // Every message gets the "ERROR:" prefix and is passed to Util.widthFormat with a width of 78.
    String formatted = Util.widthFormat("ERROR:  "+message, 78);
    return new FatalException(formatted);
  }
  
  private static FatalException fatalError(String message, Throwable t) {
    // With no throwable there is nothing to log.
    if(t == null)
      return fatalError(message);
    
    String exitMessage = null;
    BufferedWriter wtr = null;
    
    try {
      String name = AbstractSbrtFile.getCanonicalName(ERROR_LOG);
      wtr = new BufferedWriter(new FileWriter(name, true));

      wtr.write(new Date().toString());
      wtr.newLine();
      wtr.write(t.toString());
      wtr.newLine();
      for(StackTraceElement e : t.getStackTrace()) {
        wtr.write(e.toString());
        wtr.newLine();
      }
      wtr.newLine();
      wtr.flush();
      // Closing inside the try means a failed close also switches to the fallback message.
      wtr.close();

      // The log is mentioned only after the write has succeeded.
      exitMessage = message+"  The error log '"+ERROR_LOG+"' may contain additional information.";
    }
    catch(IOException e) {
      String newLine = System.getProperty("line.separator");
      // The log could not record the failure, so the message carries both the original throwable
      // and the write error.
      exitMessage = 
         "Original Error: "+message+newLine+t+newLine
        +"Most recent Error: "+e+newLine+newLine
        +"An unknown error occurred while trying to write "
        +"an error to the error log (see above).";
    }
    finally {
      // Closes the file if writing failed partway. Errors here are ignored because a message has
      // already been chosen.
      if(wtr != null) {
        try { wtr.close(); }
        catch(IOException e) { }
      }
    }
    
    // Both paths share the single-argument formatting.
    return fatalError(exitMessage);
  }
}
