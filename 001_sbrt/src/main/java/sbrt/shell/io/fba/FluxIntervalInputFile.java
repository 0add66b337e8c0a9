package sbrt.shell.io.fba;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.Util;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.ComiFile;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.InputFile;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.math.IntervalFormatV1;

/**
 * A FluxIntervalInputFile is an {@link InputFile} of {@link FluxConstraints}. That is, each
 * map of intervals read from the underlying file is converted into a {@link FluxConstraints}
 * whose flux constraints are checked against the {@link Fluxome} using a tolerance value.
 * If a flux constraint is not valid, then an {@link ApplicationException} is thrown.
 * 
 */
public class FluxIntervalInputFile implements InputFile<FluxConstraints>
{
    /** The underlying file. */
    private final ComiFile<LinearComb<String>, Interval> file;
    
    /** The underlying fluxome. */
    private final Fluxome fluxome;
    
    /** The tolerance used to test if the flux constraints are valid. */
    private final double tolerance;
    
    
    /**
     * Constructs a FluxIntervalInputFile with a {@link ComiFile} with the given arguments.
     * 
     * @param fileName the name of the file
     * @param fileFormat controls how the file is parsed
     * @param requiredVariables variables known to be in every column map
     * @param strippingMapFormat the formatter for each line
     * @param fluxome the {@link Fluxome} over which the constraints are defined
     * @param epsilon the tolerance at which the flux constraints are tested
     * @throws IllegalArgumentException if epsilon is negative, infinite or not a number
     * @throws NullPointerException if {@code fluxome} is null
     */
    public FluxIntervalInputFile(String fileName, FileFormat fileFormat, 
            Set<LinearComb<String>> requiredVariables,
            MapFormat<LinearComb<String>, Interval> strippingMapFormat, 
            Fluxome fluxome, double epsilon)
    {
        // Error checking
        if (epsilon < 0 || Double.isNaN(epsilon) || Double.isInfinite(epsilon))
        {
            // NaN fails every comparison, so the test epsilon < 0 alone would let it through. Zero
            // is accepted.
            throw new IllegalArgumentException("Invalid tolerance: " + epsilon);
        } // if
        // All arguments are checked before the ComiFile is constructed, so bad arguments never
        // open the file.
        Util.nullCheck(fluxome);

        // Store 
        this.fluxome = fluxome;
        this.tolerance = epsilon;
        
        file = new ComiFile<LinearComb<String>, Interval>(
            fileName, fileFormat, requiredVariables, strippingMapFormat);
        
    } // FluxIntervalInputFile
        
        
    // The "accessors"
    
    /**
     * Returns the tolerance for testing if a {@link FluxConstraints} object given by
     * instances of this class is valid.
     * 
     */
    public double getTolerance()
    {
        return tolerance;
        
    } // getTolerance
    
    
    public void close()
    {
        file.close();
        
    } // close
    
    
    public final String getOriginalName()
    {
        return file.getOriginalName();
        
    } // getOriginalName


    public final String getCanonicalName()
    {
        return file.getCanonicalName();
        
    } // getCanonicalName


    public boolean isClosed()
    {
         return file.isClosed();
         
    } // isClosed
    

    /**
     * @see sbrt.shell.io.InputFile#iterator()
     */
    public Iterator<FluxConstraints> iterator()
    {
        // Conversion happens lazily in next. An invalid flux constraint throws
        // ApplicationException at the map where it is read, not at construction.
        final Iterator<Map<LinearComb<String>, Interval>> fileIterator = file.iterator();
        return new Iterator<FluxConstraints>()
            {
                public FluxConstraints next()
                {
                    Map<LinearComb<String>, Interval> vector = fileIterator.next();
                    // The fluxome and tolerance fixed at construction apply to every map.
                    return convertConstraints(vector, fluxome, tolerance);
                    
                } // next

                
                public boolean hasNext()
                {
                    return fileIterator.hasNext();
                    
                } // hasNext


                public void remove()
                {
                    // Removal behaves exactly as the ComiFile iterator's remove does.
                    fileIterator.remove();
                    
                } // remove
            };

    } // iterator
    
    
    
    // Static methods
    
    /**
     * Converts the given set of reaction names into a set of variables for the underlying
     * file. An iteration over {@code rxnNames} defines the order of the variables.
     * 
     * @param rxnNames a set of names of reactions
     * @return the associated variables
     * @throws NullPointerException if rxnNames is null
     */
    public static Set<LinearComb<String>> convertVariables(Set<String> rxnNames)
    {
        // Iterate over the rxnNames and add each term
        int size = rxnNames.size() + 1;
        // The capacity is the name count plus one, with load factor 1, so no rehash occurs; for
        // example, 4 names give capacity 5.
        Set<LinearComb<String>> set = new LinkedHashSet<LinearComb<String>>(size, 1);
        for (String variable : rxnNames)
        {
            // Each name becomes 1·name with no constant, the exact form that convertConstraints
            // reads back as a flux constraint.
            LinearComb<String> expr = HashLinearComb.singleTerm(variable);
            set.add(expr);
            
        } // for each name
        
        return set;
        
    } // convertVariables
    
    
    /**
     * Converts the given constraints expressed as a map from expressions to
     * intervals into a set of flux constraints. That is, every expression consisting of a
     * single variable with coefficient one and no constant becomes a flux constraint on
     * that variable, taken as a reaction name; every other expression becomes an
     * expression constraint.
     * 
     * @param intervals the intervals for a set of expressions
     * @param fluxome the underlying metabolic network 
     * @param tolerance the tolerance to test if the returned flux constraints are valid
     * @return the associated flux constraint
     * @throws NullPointerException if {@code intervals} or {@code fluxome} is null
     * @throws ApplicationException if a flux constraint is not valid for {@code fluxome}
     */
    public static FluxConstraints convertConstraints(
            Map<LinearComb<String>, Interval> intervals, Fluxome fluxome, double tolerance)
    {
        // The flux map is sized as in convertVariables. The expression map keeps the default size,
        // since its share of entries is unknown.
        int size = intervals.size() + 1;
        Map<String, Interval> fluxConsts = new LinkedHashMap<String, Interval>(size, 1);
        Map<LinearComb<String>, Interval> exprConsts = new LinkedHashMap<LinearComb<String>, Interval>();
        
        for (Map.Entry<LinearComb<String>, Interval> e: intervals.entrySet())
        {
            // Get the key, the expected variable, and the value, the constraints on
            // the reactions.
            LinearComb<String>  key  = e.getKey();
            Interval            interval = e.getValue();
                        
            // A key that equals v (coefficient one, no constant, v a reaction
            // name) is interpreted as a flux constraint
            if (key.getConstant() == 0 && key.terms() == 1)
            {
                LinearComb.Term<String> term = key.getTermList().iterator().next();
                // The coefficient is compared exactly, so "2v" or "0.5v" becomes an expression
                // constraint and only "v" becomes a flux constraint on v.
                if (term.getCoefficient() == 1)
                {
                    fluxConsts.put(term.getVariable(), interval);
                    continue;
                } // if
                
            } // if
            
            // Not a flux constraint
            exprConsts.put(key, interval);
                
        } // for  
        
        // Only flux constraints are checked against the fluxome; expression constraints pass
        // through unverified.
        verifyFluxConstraints(fluxConsts, fluxome, tolerance);
        return new FluxConstraints(fluxConsts, exprConsts);
        
    } // convertConstraints


    /**
     * Throws ApplicationException at the first constraint that the fluxome rejects at this
     * tolerance; later entries are not checked. An empty map passes.
     */
    public static void verifyFluxConstraints(
            Map<String, Interval> fluxConsts, Fluxome fluxome, double tolerance)
    {
        // Check each constraint
        for (Map.Entry<String, Interval> e: fluxConsts.entrySet())
        {
            // Get the name of the reaction and the constraint on it
            String rxnName = e.getKey();
            Interval constraint = e.getValue();
            
            // Test if the constraint is valid
            if (!fluxome.isValid(constraint, rxnName, tolerance))
            {
                // badConstraint always throws, so the loop stops here.
                badConstraint(constraint, rxnName, tolerance);
            } // if
            
        } // for each flux Constraint

    } // verifyFluxConstraints
        
        
    /**
     * Always throws; it never returns normally.
     */
    private static void badConstraint(Interval constraint, String rxnName, double tolerance)
    {
        // Use a formatter to print the interval
        IntervalFormatV1 intervalFormat = new IntervalFormatV1();
        // The tolerance is printed with the interval format's own number format, so the numbers in
        // the message read alike.
        DoubleFormat numberFormat = intervalFormat.getDoubleFormat();
            
        throw new ApplicationException("The flux constraint '" + intervalFormat.format(constraint) +
            "' is invalid for the reaction '" + rxnName + "' using " + numberFormat.format(tolerance) +
            " as the constraint tolerance.");
        
    } // badConstraint
    
 
} // class FluxIntervalInputFile
