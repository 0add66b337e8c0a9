package sbrt;

import java.util.LinkedHashMap;
import java.util.Map;

import sbrt.shell.gui.TextPaneGui;
import sbrt.shell.io.ProcessInputFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.MapManagerInput;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.MapFormat;

/**
 * The <code>Sbrt</code> class is the entry point of the program. It 
 * deals with the host environment and user input.
 */
public final class Sbrt {
  public static final int MAJOR    = 2;
  public static final int MINOR    = 0;
  public static final int REVISION = 0;
  public static final String USAGE = "usage: sbrt process_file.txt";
  public static final String GUI_ARG = "-g";
  public static final String VERSION_ARG = "-v";

  public static String getVersion() { return MAJOR+"."+MINOR+"."+REVISION; } 
  
  /**
   * The <code>main</code> method is the first method that runs at 
   * invocation and decides whether to create a GUI or use the
   * command-line.
   * 
   * @param args a collection of command-line arguments
   */
  public static void main(String[] args) {
    ProcessRunner runner = new ProcessRunner();
    
    try {
      interpretCommandLine(args, runner);
    }
    catch(Throwable t) {
      // Any failure, including a badly formed command line, ends with the formatted message on
      // stderr and exit status 1.
      FatalException e = ProcessRunner.interpret(t);
      fatalError(e);
    }
  }
  
  private static void interpretCommandLine(String[] args, 
                                           ProcessRunner runner) 
  {
    // No arguments prints the usage and exits with status 1. A single "-g" or "-v" is handled
    // here, and anything else is process input.
    switch(args.length) {
      case 0 : {
        System.err.println(USAGE);
        System.exit(1);
      }
      case 1 : {
        if(args[0].equals(GUI_ARG)) {
          // There is no System.exit on this path, so the program keeps running while the window is
          // open.
          launchGui();
          break;
        }
        if(args[0].equals(VERSION_ARG)) {
          System.out.println(getVersion());
          break;
        }
        // Any other single argument is treated as a process file name.
      }
      // Also reached by falling through with a single file-name argument. The exit status is 0
      // only after a successful run.
      default : {
        ManagerInput<String,String> input = parseCommandLine(args);
        runner.run(input, System.out);
        System.exit(0);
        break;
      }
    }
  }
  
  /**
   * This method launches the graphical interface.
   */
  private static void launchGui() {
    TextPaneGui gui = new TextPaneGui();
    gui.createAndShowWindow();
  }
  
  /**
   * This method is the last point at which a <code>FatalException</code>,
   * that propagated from any context, is handled. It prints the message
   * and terminates the program.
   *
   * @param e an error that disables further processing
   */
  private static void fatalError(FatalException e) {
    System.err.println();
    System.err.println();
    System.err.println(e.getMessage());
    System.exit(1);
  }

  private static ManagerInput<String,String> parseCommandLine(String[] args) {
    // A single argument is a process file name. Several arguments are keyword pairs.
    if(args.length == 1)
      return new ProcessInputFile(args[0]);

    MapFormat<String,String> mapFormat = EqualsMapFormatV1.getBasic();
    // Keeps the argument order. A repeated keyword keeps its last value.
    Map<String,String> input = new LinkedHashMap<String,String>();
    Map.Entry<String,String> entry;
    String keyword;

    for(int i = 0 ; i < args.length; ++i) {
      if(!args[i].startsWith("--")) {
        String message =
          "The command line argument '"+args[i]+"' does not begin with '--'.";

        throw new FormatException(message);
      }

      try {
        entry = mapFormat.parsePair(args[i]);
        // Strips the leading "--" and turns underscores into spaces, so a key "--Output_file"
        // becomes the keyword "Output file".
        keyword = entry.getKey().substring(2).replace('_', ' ');
        input.put(keyword, entry.getValue());
      }
      catch(FormatException e) {
        String message = "The command line is improperly formatted. ";

        throw new FormatException(message+e.getMessage());
      }
    }

    return new MapManagerInput<String,String>(input);
  }
}
