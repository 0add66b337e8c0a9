package sbrt.shell;

import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

import sbrt.kernel.math.optimization.ProgramSolver;
import sbrt.kernel.math.optimization.ProgramSolverException;
import sbrt.kernel.utilities.UnmodifiableMap;
import sbrt.shell.io.AbstractSbrtFile;
import sbrt.shell.mng.ManagerInput;

/**
 * Constructs and configures the desired ProgramSolver instance.
 */
public class ProgramSolverFactory {
    
    /**
     * The key for a map entry whose value is the name of the OptionSource that
     * refers to the desired solver.
     */
    public static final String SOLVER = "Program Solver";
    
    /**
     * The key for a map entry whose value the name of an OptionSource that
     * refers to a parameter file, which is supplied to the solver via
     * ProgramSolver.setParamFile().
     */
    public static final String PARAM_FILE = "Program Solver Parameter File";
    
    /**
     * The name of an instance of the GLPK mixed-integer linear programming
     * solver.
     */
    public static final String GLPK = "GLPK";
    
    /**
     * The name of an instance of the CPLEX mixed-integer linear programming
     * solver.
     */
    public static final String CPLEX = "CPLEX";
    
    /**
     * A map from the name associated with a solver to the fully qualified name
     * of the solver's class.
     */
    public static final UnmodifiableMap<String, String> nameClassMap;
    
    static {
        
        // The map is sorted by solver name, and lookups are case-sensitive exact matches.
        Map<String, String> m = new TreeMap<>();
        // The classes are loaded by name only when requested, so a missing library fails only when
        // that solver is chosen.
        m.put(GLPK, "sbrt.ext.glpk.GlpkSolver");
        m.put(CPLEX, "sbrt.ext.cplex.CplexSolver");
        
        nameClassMap = new UnmodifiableMap<>(m);
    }

    /**
     * Constructs a ProgramSolverFactory instance. Calling this constructor is
     * prohibited.
     */
    private ProgramSolverFactory() { }
    
    /**
     * Constructs an instance of the desired solver.
     * 
     * @param <R> the type of each row.
     * @param <C> the type of each column.
     * @param input the manager inputs.
     * @param out the stream where status information will be output.
     * @return the desired solver.
     */
    public static <R, C> ProgramSolver<R, C> make(ManagerInput<String, String> input,
                                                  PrintWriter out) {
                
        // Obtain the desired solver.
        
        String solverName = input.getRequiredValue(SOLVER);
        String paramFile = input.getOptionalValue(PARAM_FILE);
        
        // The flush shows the prompt before initialization, which may take time. DONE is printed
        // only on success, so an error leaves this line unterminated.
        out.print("Initializing '" + solverName + "' ... ");
        out.flush();
        
        ProgramSolver<R, C> ps = null;
        
        try {
            
            ps = getInstance(solverName);
            
            if (paramFile != null) {
                
                try {
                    
                    // An UnsupportedOperationException here becomes an ApplicationException naming
                    // the solver.
                    ps.setParamFile(AbstractSbrtFile.getCanonicalName(paramFile));
                }
                catch (UnsupportedOperationException e) {
                    
                    String s = "The program solver '" + solverName + "' does "
                             + "not support parameter files.";
                    throw new ApplicationException(s, e);
                }
            }
        }
        catch (ProgramSolverException e) {
            
            // This covers ProgramSolverException from both creating the solver and setting the
            // parameter file.
            throw interpret(e);
        }
        
        out.println("DONE");
        
        return ps;
    }
    
    /**
     * Interprets a ProgramSolverException.
     * 
     * @param e the exception.
     * @return an equivalent ApplicationException.
     */
    public static ApplicationException interpret(ProgramSolverException e) {
        
        String s;
        // This requires e to have a cause whose message is not null; the message is trimmed before
        // quoting.
        s = "The program solver threw an exception. Its error message is '"
                + e.getCause().getMessage().trim() + "'.";
        
        return new ApplicationException(s, e);
    }
    
    /**
     * Returns an instance of the desired solver.
     * 
     * @param <R> the type of each row.
     * @param <C> the type of each column.
     * @param solverName the name of the desired solver.
     * @return an instance of the desired solver.
     */
    @SuppressWarnings("unchecked")
    private static final <R, C> ProgramSolver<R, C> getInstance(String solverName) {
        
        String className = nameClassMap.get(solverName);
        
        if (className == null) {
            
            String s = "The program solver '" + solverName + "' does not exist.";
            throw new ApplicationException(s);
        }
        
        Class<ProgramSolver<R, C>> psClass;
        
        try {

            Class<?> c = Class.forName(className);
            psClass = (Class<ProgramSolver<R, C>>) c;
            
            // This needs an accessible no-argument constructor. Class.newInstance rethrows
            // whatever the constructor throws without wrapping it, so a ProgramSolverException
            // reaches the caller's handler.
            return psClass.newInstance();
        }
        catch (NoClassDefFoundError e) {
            
            // NoClassDefFoundError and UnsatisfiedLinkError are LinkageErrors, so they must be
            // caught before it. All three produce the same message.
            String s = "A linkage error occurred for the class '" + className
                     + "'. Please ensure that " + "the proper files are "
                     + "located in the SBRT's" + " 'lib' directory.";
            throw new ApplicationException(s, e);
        }
        catch (UnsatisfiedLinkError e) {
            
            String s = "A linkage error occurred for the class '" + className
                     + "'. Please ensure that " + "the proper files are "
                     + "located in the SBRT's" + " 'lib' directory.";
            throw new ApplicationException(s, e);
        }
        catch (LinkageError e) {
            
            String s = "A linkage error occurred for the class '" + className
                     + "'. Please ensure that " + "the proper files are "
                     + "located in the SBRT's" + " 'lib' directory.";
            throw new ApplicationException(s, e);
        }
        catch (ClassNotFoundException e) {
            
            String s = "The class '" + className + "' was not found.";
            throw new ApplicationException(s, e);
        }
        catch (InstantiationException e) {
            
            String s = "The class '" + className + "' could not be "
                     + "instantiated. The implementation of '" + solverName
                     + "' appears to be " + "flawed.";
            throw new ApplicationException(s, e);
        }
        catch (IllegalAccessException e) {
            
            String s = "The class '" + className + "' could not be accessed.";
            throw new ApplicationException(s, e);
        }
    }
}
