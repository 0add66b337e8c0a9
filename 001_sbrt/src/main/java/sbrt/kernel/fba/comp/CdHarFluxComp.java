package sbrt.kernel.fba.comp;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.InvalidPointException;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.algebra.HashLinearSystemSolution;
import sbrt.kernel.math.algebra.LinearSystemSolution;
import sbrt.kernel.math.geom.ConvexPolytope;
import sbrt.kernel.math.geom.HashConvexPolytope;
import sbrt.kernel.math.geom.comp.CdHarComp;
import sbrt.kernel.utilities.UnmodifiableMap;
import sbrt.kernel.utilities.Util;

/**
 * A flux computer that estimates the flux vectors that satisfy a set of
 * constraints using Coordinate Directions Hit-And-Run.
 * <p>
 * After a flux computer is created, it must be set up prior to running. The
 * setup includes providing a modifiable random number generator and an initial
 * flux vector, with the minimum chord length and tolerance defaulting to
 * recommended values. The set-up parameters need <em>not</em> be set again when
 * solving subsequent versions of the problem. Additionally, the default
 * constraint tolerance should be fairly suitable, but it may need to be set as
 * well. Once the flux computer is set up, it may be executed repeatedly, with
 * the number of points per execution set by
 * {@link #setPointsPerPoint(int) setPointsPerPoint}.
 * <p>
 * The constraint on each flux starts as the fluxome's constraint for that
 * reaction and is replaced when a constraint is set on this flux computer.
 * Reaction-expression constraints are handled similarly. The flux computer's
 * set of constraints can be modified at any point, but doing so will make the
 * flux computer require re-set-up, which happens on the next call to
 * {@link #run()}.
 * <p>
 * Note that if a new initial vector is provided (using {@link
 * #setInitialFluxVector(Map) setInitialFluxVector}) while no constraint has
 * been modified since the last call to {@link #run()}, the hit-and-run simply
 * continues from its current point. If the initial vector does not lie within
 * the polytope defined by the current constraints and tolerance when the
 * hit-and-run is set up again, {@link #run()} will throw an
 * <code>InvalidFluxVectorException</code> describing the violation. As such,
 * when a constraint is modified so that the current initial vector is no
 * longer suitable, a suitable one must be provided prior to calling
 * {@link #run()}.
 * 
 * @param <F> the fluxome that this is associated with
 * @see #run()
 * @see #setRandom(Random)
 * @see #setPointsPerPoint(int)
 * @see #setInitialFluxVector(Map)
 * @see #setFluxConstraint(String, Interval)
 * @see #setRxnExprConstraint(MathExpr, Interval)
 * @see #restoreFluxConstraint(String)
 * @see #restoreFluxConstraints()
 * @see #restoreRxnExprConstraint(MathExpr)
 * @see #restoreRxnExprConstraints()
 * @see #getFluxConstraints()
 * @see #getRxnExprConstraints()
 * @see #getRxnExprConstraint(MathExpr)
 * @see #getFluxConstraint(String)
 * @see #getFluxome()
 */
public class CdHarFluxComp<F extends Fluxome> extends AbstractCvComputer<F> {
  /**
   * The default constraint tolerance.
   */
  public static final double DEFAULT_TOLERANCE = 1e-9;
  /**
   * The default minimum chord length.
   */
  public static final double DEFAULT_MIN_CHORD = 5e-9;
  /**
   * The minimum non-zero coefficient absolute value allowed in expressions.
   */
  public static final double DEFAULT_COEFF_CUTOFF = 1e-9;
  
  /**
   * Reaction-keyed solution of the steady-state system. setInitialFluxVector checks start vectors
   * against it, and makePolytope extends it with expression constraints.
   */
  private final LinearSystemSolution<String> originalSolution;
  /**
   * Keyed by Object because it mixes reaction names with LinearComb expression variables. It is
   * reassigned on every makePolytope call, and Results captures it when the results are made.
   */
  private LinearSystemSolution<Object> modifiedSolution;
  
  // the initial point is kept here so that it can be handed to a newly
  // created hit-and-run
  private final Map<String, Double> startPoint;
  private Random random;
  private double tolerance;
  /**
   * Stays 0 until setPointsPerPoint is called, since the setter accepts only positive values.
   */
  private int pointsPerPoint;
  private double minChordLength;
  private Map<String, Interval> fluxConstraints;
  private Map<LinearComb<String>, Interval> exprConstraints;
  
  // the hit and run is generated and stored, and is only rebuilt once a
  // constraint has changed
  private CdHarComp<Object> pointGenerator;
  
  /**
   * Create a new flux computer for the given fluxome. When using this flux
   * computer right after construction, a valid initial point and a modifiable
   * random number generator <em>must</em> be provided.
   * @param f the fluxome
   * @param solution the solution of the fluxome's stoichiometric system
   * @see #setInitialFluxVector(Map)
   */
  public CdHarFluxComp(F f, LinearSystemSolution<String> solution) {
    super(f);    
    checkRxnNames(solution.getVariables());
    originalSolution = solution;
    // one entry per reaction
    int capacity = f.rxns() + 1;
    fluxConstraints = new LinkedHashMap<String, Interval>(capacity, 1.0f);
    exprConstraints = new LinkedHashMap<LinearComb<String>, Interval>();
    // Both constraint maps must already exist here, because the restore methods clear and refill
    // them from the fluxome.
    this.restoreFluxConstraints();
    this.restoreRxnExprConstraints();
    startPoint = new LinkedHashMap<String, Double>(capacity, 1.0f);
    tolerance = CdHarFluxComp.DEFAULT_TOLERANCE;
    minChordLength = DEFAULT_MIN_CHORD;
  }
  
  /**
   * Set the random number generator to use and get points from.
   * @param random the modifiable random
   * @throws NullPointerException if the random is null
   */
  public void setRandom(Random random) {
    Util.nullCheck(random);
    this.random = random;
  }
  
  /**
   * Set the number of points to generate per call to {@link #run()}.
   * @param num the number of points
   * @throws IllegalArgumentException if the number is less than or equal to 0
   */
  public void setPointsPerPoint(int num) {
    // Zero is rejected as well as negatives, so every run asks for at least one point.
    if(num <= 0) {
      throw new IllegalArgumentException("Invalid points-per-point: " + num);
    }
    pointsPerPoint = num;
  }
  
  /**
   * Set the tolerance used for constraint checking.
   * <p>
   * Caution: changing the constraint tolerance can cause a later call to
   * {@link #run()} to throw an <code>InvalidFluxVectorException</code> if the
   * initial flux vector does not satisfy this new tolerance. In this case,
   * a better initial flux vector must be provided to avoid that error.
   * @param tolerance the constraint tolerance, which must be at least 0
   * @throws IllegalArgumentException if the tolerance is infinite, NaN, or less
   * than 0
   */
  public void setTolerance(double tolerance) {
    // The explicit NaN test is needed because NaN < 0 is false, so a NaN tolerance would otherwise
    // pass. Positive infinity would also pass the sign test.
    if(Double.isInfinite(tolerance) || Double.isNaN(tolerance) || tolerance < 0d) {
      throw new IllegalArgumentException("Invalid constraint tolerance: " + tolerance);
    }
    this.tolerance = tolerance;
  }
  
  /**
   * Set the minimum chord length passed to the hit-and-run.
   * @param length the length, which must be at least 0
   * @throws IllegalArgumentException if the length is infinite, NaN, or less than 0
   */
  public void setMinChordLength(double length) {
    if(Double.isInfinite(length) || Double.isNaN(length) || length < 0d) {
      throw new IllegalArgumentException("Invalid minimum chord length: " + length);
    }
    minChordLength = length;
  }
  
  /**
   * Specify the initial flux vector used when the hit-and-run is next set up
   * by {@link #run()}.
   * <p>
   * Note that if no constraint has been modified since the last call to
   * {@link #run()}, the hit-and-run simply continues from its current point.
   * If the vector does not lie within the polytope defined by the current
   * constraints and tolerance when the hit-and-run is set up again, that call
   * to {@link #run()} will throw an <code>InvalidFluxVectorException</code>
   * describing the violation.
   * @param startVector the initial flux vector, keyed by reaction name
   * @throws InvalidFluxVectorException if the vector is not a solution vector
   * of the system solution within the constraint tolerance
   */
  public void setInitialFluxVector(Map<String, Double> startVector) {
    // Only the equality system is checked here, using the tolerance current at call time. The flux
    // and expression constraints are checked later, in setStartPoint, when run rebuilds the
    // hit-and-run.
    if(!originalSolution.isSolutionVector(startVector, tolerance)) {
      String msg = "The provided initial flux vector is incompatible with " +
          "the system solution with the constraint tolerance " + tolerance;
      throw new InvalidFluxVectorException(startVector, tolerance, msg);
    }
    
    // Clear before copying so reactions from an earlier vector do not linger. A failed check above
    // leaves the previous vector untouched. The generator is not reset, so the new vector only
    // takes effect after a constraint change.
    startPoint.clear();
    startPoint.putAll(startVector);
  }
  
  /**
   * Get the constraint tolerance.
   */
  public double getTolerance() {
    return tolerance;
  }
  
  /**
   * Get the current minimum acceptable chord length.
   */
  public double getMinChordLength() {
    return minChordLength;
  }
  
  private void checkState() {
    // An empty vector that passed the solution check also lands here and is reported as never
    // provided.
    if(startPoint.isEmpty()) {
      String msg = "An initial flux vector was never provided.";
      throw new IllegalStateException(msg);
    }
    if(random == null) {
      throw new IllegalStateException("A random number generator was never provided.");
    }
  }
  
  /**
   * Begin the flux computing process.
   * @return the results
   * @throws IllegalStateException if this flux computer did not have an
   * initial point and a modifiable random number generator set
   * @throws InvalidFluxVectorException if the initial point does not lie
   * within the polytope defined by the current constraints
   */
  public Results run() {
    checkState();
    // The generator is null after construction and after any constraint change. Otherwise the
    // hit-and-run continues from where the previous run left it.
    if(pointGenerator == null) {
      pointGenerator = makePointGenerator();
      // Must follow the assignment, because setStartPoint reads the new generator's polytope.
      try {
        setStartPoint();
      }
      catch(InvalidFluxVectorException e) {
        pointGenerator = null;
        throw e;
      }
    }
    
    CdHarComp<Object>.Results results = pointGenerator.next(pointsPerPoint);
    return new Results(results);
  }
  
  private CdHarComp<Object> makePointGenerator() {
    // The random, the minimum chord length and the tolerance are captured at build time. Changing
    // them through the setters does not affect an existing generator until a constraint change
    // forces a rebuild.
    ConvexPolytope<Object> polytope = makePolytope();
    CdHarComp<Object> hr = new CdHarComp<Object>(polytope);
    hr.setRandom(random);
    hr.setMinChordLength(minChordLength);
    hr.setConstraintTolerance(tolerance);
    return hr;
  }
  
  private void setStartPoint() {
    try {
      // Copying into a separate map means retainAll below trims only the copy, never startPoint.
      // The TreeMap also orders the entries by name.
      Map<String, Double> gpStart = new TreeMap<String, Double>();
      gpStart.putAll(startPoint);
      // keep only the reactions that are variables of the polytope
      Set<Object> vars = pointGenerator.getPolytope().getVariables();
      // Reactions that are not variables of the polytope are dropped, so they never reach
      // setPoint.
      gpStart.keySet().retainAll(vars);
      pointGenerator.setPoint(gpStart);
    }
    catch(InvalidPointException e) {
      String msg = "The initial flux vector does not lie within the convex " +
              "polytope defined by the current constraints with the " +
              "constraint tolerance " + tolerance;
      // The reported vector is the full start vector as given, not the trimmed copy.
      throw new InvalidFluxVectorException(startPoint, tolerance, msg, e);
    }
  }
  
  /**
   * Builds one solution in which each constrained expression is an extra dependent variable. Flux
   * and expression constraints can then both be placed on the same polytope.
   */
  private ConvexPolytope<Object> makePolytope() {
    // one entry per solution variable and per expression constraint
    int capacity = originalSolution.variables() + exprConstraints.size() + 1;
    Map<Object, LinearComb<String>> varExprs = 
      new LinkedHashMap<Object, LinearComb<String>>(capacity, 1.0f);
    // The reaction entries must be present before the loop, because plugIn substitutes each
    // reaction name with its solution expression.
    varExprs.putAll(originalSolution.toMap());
    
    for(LinearComb<String> expr: exprConstraints.keySet()) {
      // express each constrained expression in terms of the solution's
      // free variables
      LinearComb<String> plug = expr.plugIn(varExprs);
      // Keyed by the expression itself so that it matches the exprConstraints key merged into
      // constraints below.
      varExprs.put(expr, plug);
    }
    LinearSystemSolution<Object> fullSol = 
      new HashLinearSystemSolution<Object>(varExprs);
    
    capacity = fluxConstraints.size() + exprConstraints.size() + 1;
    Map<Object, Interval> constraints = 
      new LinkedHashMap<Object, Interval>(capacity, 1.0f);
    // Flux constraints go first, so reactions keep their order ahead of expressions in the
    // combined map.
    constraints.putAll(fluxConstraints);
    constraints.putAll(exprConstraints);
    
    // variables whose constraint has equal bounds are fixed and substituted
    // into the solution
    Map<Object, Double> fixedVars = CdHarFluxComp.getFixedVariables(constraints);
    // Fixed variables are found from the merged map, so an expression with equal bounds is fixed
    // just like a reaction.
    modifiedSolution = fullSol.simplify(fixedVars, tolerance);
    
    return (ConvexPolytope<Object>) HashConvexPolytope.make(
        modifiedSolution, constraints, tolerance);
  }
  
  /**
   * A constraint counts as fixed only when its bounds are exactly equal. [2, 2] gives 2.0, but [2,
   * 2 + 1e-12] is not fixed, whatever the tolerance. An empty map gives an empty result.
   */
  private static <V> Map<V, Double> getFixedVariables(Map<? extends V, Interval> constraints) {
    // use worst case to avoid checking for resize
    int capacity = constraints.size() + 1;
    Map<V, Double> fixedVars = new LinkedHashMap<V, Double>(capacity, 1.0f);
    
    for(Map.Entry<? extends V, Interval> e: constraints.entrySet()) {
      Interval c = e.getValue();
      double lower = c.getLower();
      double upper = c.getUpper();
      if(upper == lower) {
        Double fixVal = lower;
        fixedVars.put(e.getKey(), fixVal);
      }
    }
    return fixedVars;
  }
  
  /**
   * Set a new constraint for the given reaction. After being called, this must
   * be set up again before being executed. This will cause this flux computer
   * to require {@link #restoreFluxConstraint(String) manual restoration}.
   * @param rxnName the reaction's ID
   * @param c the constraint
   * @throws NoSuchFluxException if the fluxome does not have the reaction
   * @throws NullPointerException if the name or constraint is null
   * @throws RedundantConstraintException if the constraint is redundant to the
   * default one
   */
  public void setFluxConstraint(String rxnName, Interval c) {
    checkRxnName(rxnName);
    // Checked against the current tolerance, so a later setTolerance does not re-check constraints
    // that are already stored.
    checkFluxConstraint(c, rxnName, tolerance);
    
    // Both checks run before this put, so a rejected constraint leaves the stored one in place.
    fluxConstraints.put(rxnName, c);
    // Clearing the generator forces the next run to rebuild the polytope and re-check the start
    // vector against it.
    pointGenerator = null;
  }
  
  /**
   * Reset the constraint on the given reaction back to its fluxome's
   * constraint. After being called, this must be set up again before being
   * {@link #run() run}.
   * @param rxnName the reaction's ID
   * @throws NoSuchFluxException if the fluxome does not have the reaction
   */
  public void restoreFluxConstraint(String rxnName) {
    checkRxnName(rxnName);
    
    Fluxome f = getFluxome();
    Interval c = f.getFluxConstraint(rxnName);
    fluxConstraints.put(rxnName, c);
    pointGenerator = null;
  }
  
  /**
   * Set a new constraint for the given rxn expression. After being called, this
   * must be set up again before being executed. This will cause this flux
   * computer to require {@link #restoreRxnExprConstraint(MathExpr) manual
   * restoration}.
   * @param rxnExpr the expression to constrain, which must be a
   * <code>LinearComb</code>
   * @param c the constraint
   * @throws InvalidReactionExpressionException if the expression is invalid or
   * uses a reaction not present in the fluxome
   * @throws NullPointerException if the expression or constraint is null
   */
  public void setRxnExprConstraint(MathExpr<String> rxnExpr, Interval c) {
    // A MathExpr that is not a LinearComb fails here with a ClassCastException before any check
    // runs.
    LinearComb<String> lin = (LinearComb<String>) rxnExpr;
    setRxnExprConstraint(lin, c);
  }
  
  /**
   * @see #setRxnExprConstraint(MathExpr, Interval)
   */
  public void setRxnExprConstraint(LinearComb<String> rxnExpr, Interval c) {
    checkRxnExpr(rxnExpr);
    checkRxnExprConstraint(c);
    
    exprConstraints.put(rxnExpr, c);
    pointGenerator = null;
  }
  
  /**
   * Reset the constraint on the given rxn expression back to its fluxome's
   * constraint. After being called, this must be set up again before being
   * executed. If none exists, the expression will simply be removed from this
   * flux computer's reaction-expression constraints.
   * @param expr the expression to constrain, which must be a
   * <code>LinearComb</code>
   * @throws InvalidReactionExpressionException if the expression is invalid or
   * uses a reaction not present in the fluxome
   */
  public void restoreRxnExprConstraint(MathExpr<String> expr) {
    LinearComb<String> lin = (LinearComb<String>) expr;
    restoreRxnExprConstraint(lin);
  }
  
  /**
   * @see #restoreRxnExprConstraint(MathExpr)
   */
  public void restoreRxnExprConstraint(LinearComb<String> expr) {
    checkRxnExpr(expr);
    
    // The lookup depends on the LinearComb matching the fluxome's MathExpr key under equals and
    // hashCode.
    Map<MathExpr<String>, Interval> exprConsts = getFluxome().getConstraints().getExprConstraints();
    Interval c = exprConsts.get(expr);
    if(c == null) {
      // no existing constraint in the fluxome
      exprConstraints.remove(expr);
    }
    else {
      exprConstraints.put(expr, c);
    }
    pointGenerator = null;
  }
  
  /**
   * Reset all reaction expression constraints back to their fluxome's
   * constraints. After being called, this must be set up again before being
   * {@link #run() run}.
   */
  public void restoreRxnExprConstraints() {
    // Clearing first means expressions constrained only on this computer are dropped rather than
    // kept.
    exprConstraints.clear();
    Map<MathExpr<String>, Interval> expr = getFluxome().getConstraints().getExprConstraints();
    for(Map.Entry<MathExpr<String>, Interval> e: expr.entrySet()) {
      // Every fluxome expression key must be a LinearComb, or this cast throws partway through,
      // after the clear.
      LinearComb<String> lin = (LinearComb<String>) e.getKey();
      exprConstraints.put(lin, e.getValue());
    }
    pointGenerator = null;
  }
  
  /**
   * Get a map of every reaction name and its flux constraint for this flux
   * computer's fluxome. This is an (ordered) copy of its internal constraint
   * data; modifications to it will not be effective.
   * @return the map
   */
  public Map<String, Interval> getFluxConstraints() {
    int capacity = fluxConstraints.size() + 1;
    Map<String, Interval> m = new LinkedHashMap<String, Interval>(capacity, 1.0f);
    m.putAll(fluxConstraints);
    return m;
  }
  
  /**
   * Get a map of every reaction expression and its flux constraint for this
   * flux computer's fluxome. This is an (ordered) copy of its internal
   * constraint data; modifications to it will not be effective.
   * @return the map
   */
  public Map<LinearComb<String>, Interval> getRxnExprConstraints() {
    int capacity = exprConstraints.size() + 1;
    Map<LinearComb<String>, Interval> m = 
      new LinkedHashMap<LinearComb<String>, Interval>(capacity, 1.0f);
    m.putAll(exprConstraints);
    return m;
  }
  
  /**
   * Get the constraint for the given rxn expression. Note that if this flux
   * computer does <em>not</em> have a constraint set in place for it, the
   * corresponding constraint for the fluxome is returned.
   * @param rxnNameExp the rxn expression
   * @return the constraint
   * @throws InvalidReactionExpressionException if the expression is invalid or
   * uses a reaction not present in the fluxome
   */
  public Interval getRxnExprConstraint(MathExpr<String> rxnNameExp) {
    checkRxnExpr(rxnNameExp);
    
    // Falls back to the fluxome only when this computer holds no entry for the expression.
    Interval c = exprConstraints.get(rxnNameExp);
    if(c != null) {
      return c;
    }
    return getFluxome().getRxnExprConstraint(rxnNameExp);
  }
  
  /**
   * Get this flux computer's constraint for the given reaction.
   * @param rxnName the rxn name
   * @return the constraint
   * @throws NoSuchFluxException if the fluxome does not have the reaction
   */
  public Interval getFluxConstraint(String rxnName) {
    checkRxnName(rxnName);
    return fluxConstraints.get(rxnName);
  }
  
  /**
   * The results of an execution of the flux computer.
   * 
   * @see #getFluxVector()
   * @see #unchangedFreeVariables()
   */
  public class Results {
    /**
     * The outer computer's modifiedSolution is captured when the results are made, so getFluxVector
     * expands the point with the solution it was generated under.
     */
    private final CdHarComp<Object>.Results results;
    private final LinearSystemSolution<Object> solution;
    
    private Results(CdHarComp<Object>.Results results) {
      this.results = results;
      this.solution = modifiedSolution;
    }
    
    /**
     * Get the generated flux vector, keyed by reaction name and ordered by
     * name.
     * @return the map
     */
    public Map<String, Double> getFluxVector() {
      UnmodifiableMap<Object, Double> p = results.getPoint();
      // Expands the generator's point over the polytope variables into values for every variable
      // of the modified solution.
      Map<Object, Double> solVector = solution.getSolutionVector(p);

      Map<String, Double> fluxVector = new TreeMap<String, Double>();
      for(Map.Entry<Object, Double> e: solVector.entrySet()) {
        // Only String keys are reactions. The LinearComb keys added for expression constraints are
        // left out, and the TreeMap orders the result by reaction name.
        if(e.getKey() instanceof String) {
          fluxVector.put((String) e.getKey(), e.getValue());
        }
      }
      
      return fluxVector;
    }
    
    /**
     * The count of the number of variables unchanged by a call to {@link #run()}.
     */
    public int unchangedFreeVariables() {
      return results.unchangedVariables();
    }
  }
}
