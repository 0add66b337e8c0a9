package sbrt.kernel.math.algebra;

import java.util.Map;

import sbrt.kernel.math.LinearComb;

/**
 * Represents an object capable of solving a system of equations given its matrix of coefficients.
 * 
 */
public interface LinearSystemSolver <V> {

    /**
     * The equations are map keys, so two equal linear combinations cannot both be given; the map
     * keeps only one value.
     */
    LinearSystemSolution<V> solve ( Map<LinearComb<V>, Double> equations );
}
