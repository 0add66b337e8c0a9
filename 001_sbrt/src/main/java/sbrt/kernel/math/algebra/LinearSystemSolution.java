package sbrt.kernel.math.algebra;

import java.util.Map;
import java.util.Set;

import sbrt.kernel.math.LinearComb;

/**
 * Represents the solution of a system of equations in the form of a map,
 * where the keys are the variables that appeared in the system (represented by the linear combinations)
 * and the values are the respective linear combinations that represent the solution.
 * 
 */
public interface LinearSystemSolution <V> {

    /**
     * @return All variables that appeared in the system.
     */
    Set<V> getVariables();

    /**
     * Is the same as {@link #getVariables} - {@link #toMap()}.keySet();
     * 
     * @return All variables that appeared in the system of equations but do not have a solution.
     */
    Set<V> getFreeVariables();

    /**
     * @param variable
     * @return 'true' if the variable appeared in the system and 'false' otherwise.
     */
    boolean isVariable ( Object variable );

    /**
     * Return the solution (represented by a linear combination) of the single variable 'variable'.
     * If the variable has no solution, a "trivial" linear combination is returned.
     * If the variable did not appear in the system, an {@link IllegalArgumentException} is thrown.
     * 
     * @param variable
     * @return
     */
    LinearComb<V> getSolution ( Object variable );

    /**
     * Each solved variable mapped to its solution. By the getFreeVariables contract, the key set
     * is getVariables() minus the free variables, so a free variable is never a key here.
     */
    Map<V,LinearComb<V>> toMap();

    /**
     * Generates a new {@link LinearSystemSolution} in which known variables and their values have been substituted.
     * 
     * @param value A map in which the keys are the variables that have fixed values and the value is that value.
     * @param epsilon
     * @return
     */
    LinearSystemSolution<V> simplify ( Map<?, Double> value, double epsilon );

    /**
     * @return The solution of all the variables that were solved.
     * @throws IllegalStateException if it is not possible to find the value of all variables that were solved.
     * @throws IllegalArgumentException if 'value' does not have a value for all free variables in this solution.
     */
    Map<V,Double> getSolutionVector ( Map<?, Double> value );

    /**
     * Returns 'true' if value is within epsilon to solution on all variables present in both, 'value' and the solution.
     * @param value
     * @param epsilon
     * @return
     */
    boolean isSolutionVector ( Map<?, Double> value, double epsilon );

    int variables ();

    int freeVariables ();

    int fixedVariables ();
}
