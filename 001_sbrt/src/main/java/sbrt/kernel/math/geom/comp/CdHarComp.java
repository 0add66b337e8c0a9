package sbrt.kernel.math.geom.comp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import sbrt.kernel.math.InfeasibleSolutionException;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.InvalidPointException;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.UnboundedVariableException;
import sbrt.kernel.math.geom.ConvexPolytope;
import sbrt.kernel.math.geom.DimensionException;
import sbrt.kernel.math.geom.ParallelHyperplanes;
import sbrt.kernel.utilities.UnmodifiableMap;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.kernel.utilities.Util;

/** A version of the Hit-and-Run (HAR) method for sampling points from a
 * convex polytope, in which each step moves along a single coordinate
 * direction at a time, visiting the coordinates in random order.
 *
 * <p>
 * The following is an example of how to use this class.  Assume these lines
 * were placed inside a method.
 *
 * <pre>
 * <font color="gray">// Create the convex polytope.</font>
 * ConvexPolytope&lt;String&gt; polytope = ...;
 *
 * <font color="gray">// Create the CdHarComp for sampling points within the polytope.</font>
 * CdHarComp&lt;String&gt; cd = new CdHarComp&lt;String&gt;(polytope);
 *
 * <font color="gray">// (1) CdHarComp requires a constraint tolerance and a minimum chord length.</font>
 * <font color="gray">// The constraint tolerance is also used when checking the initial point.</font>
 * double constraintTol = ...;
 * cd.setConstraintTolerance(constraintTol);
 * double chordLen = 10 * constraintTol;
 * cd.setMinChordLength(chordLen);
 *
 * <font color="gray">// (2) CdHarComp requires a pseudo-random number generator.</font>
 * Random random = ...;
 * cd.setRandom(random);
 *
 * <font color="gray">// (3) CdHarComp requires an initial point.</font>
 * HashMap&lt;String, Double&gt; startPoint = ...;
 * cd.setPoint(startPoint);
 *
 * <font color="gray">// Get one point:</font>
 * Results results = cd.next();
 * UnmodifiableMap&lt;String, Double&gt; randPoint = results.getPoint();
 *
 * <font color="gray">// - OR -</font>
 *
 * <font color="gray">// Take 50 steps, each starting from the previous point, and get the</font>
 * <font color="gray">// last point:</font>
 * int totalPoints = 50;
 * Results results = cd.next(totalPoints);
 * UnmodifiableMap&lt;String, Double&gt; randPoint = results.getPoint();
 *
 * <font color="gray">// - OR -</font>
 *
 * <font color="gray">// Set a new initial point and get one point from it:</font>
 * HashMap&lt;String, Double&gt; newStartPoint = ...;
 * Results results = cd.run(newStartPoint);
 * UnmodifiableMap&lt;String, Double&gt; randPoint = results.getPoint();
 * </pre>
 */
public class CdHarComp<V> {
   /** The planes that bound the polytope.
    */
   private final Set<ParallelHyperplanes<V>> hyperplanes;

   /** All of the variables of the polytope.
    */
   private final ArrayList<V> variables;

   /** The variables' values.
    */
   private final Map<V, Double> variableValues;

   /** The pseudo-random number generator for subsequent points.
    */
   private Random random;

   /** The polytope for which samples will be generated.
    */
   private final ConvexPolytope<V> polytope;

   /** The tolerance with which the hyperplanes may be breached.
    */
   private double tolerance;

   /** The smallest chord length per coordinate.
    */
   private double minChordLength;

   /**
    * Constructs the CdHarComp object using the provided polytope.
    *
    * @param polytope A polytope representing the space for which random
    *           points will be generated.
    */
   public CdHarComp(ConvexPolytope<V> polytope) {
      // Check the number of variables:
      if (polytope.dimensions() < 1) {
         // A polytope with no variables has no coordinate to move along, so it is rejected before
         // anything else is built.
         throw new DimensionException(polytope.dimensions());
      }

      // Mark the tolerance and chord length as not yet set:
      tolerance = Double.NaN;
      // NaN marks "never set". The setters reject NaN, so a NaN here can only mean the setter was
      // not called, and the getters rely on that to throw.
      minChordLength = Double.NaN;

      // Get the planes and variables:
      hyperplanes = polytope.getBoundingPlanes();
      Set<V> vars = polytope.getVariables();
      // The variables are copied into a list because makePoint shuffles this list in place each
      // step. The polytope's own set is never reordered.
      variables = new ArrayList<V>(vars);

      // Create an empty map for the variable values, with a capacity of the
      // number of variables plus one:
      int size = variables.size() + 1;
      // With load factor 1.0 and capacity n + 1, all n variables fit without a rehash. Entries
      // keep the order of the first setPoint call.
      variableValues = new LinkedHashMap<V, Double>(size, 1.0f);

      // Store the polytope:
      this.polytope = polytope;
   }

   /**
    * Sets the starting point.
    *
    * @param startPoint    A map containing the values of a point inside the
    *                      polytope.
    *
    * @throws InvalidPointException if the point does not lie within the
    *                               polytope.
    */
   public void setPoint(Map<? extends V, Double> startPoint) {
      // Ensure that the starting point is within the polytope:
      if (!polytope.isWithin(startPoint, tolerance)) {
         // setConstraintTolerance should be called first, because isWithin receives the tolerance
         // field, which is still NaN until then.
         String s = "The provided point does not lie within the poltyope.";
         throw new InvalidPointException(startPoint, s);
      }

      // Copy the values of the polytope's variables from startPoint:
      int size = variables.size();
      // Only the polytope's variables are copied, so extra keys in startPoint are ignored. Putting
      // an existing key again keeps its place in the linked map.
      for (int i = 0; i < size; i++) {
         V var = variables.get(i);
         Double value = startPoint.get(var);
         variableValues.put(var, value);
      }
   }

   /**
    * Sets the pseudo-random number generator being used.  If not called, then
    * next() and run() throw an IllegalStateException.
    *
    * @param random The pseudo random number generator being used.
    */
   public void setRandom(Random random) {
      Util.nullCheck(random);
      this.random = random;
   }

   /**
    * Sets the tolerance with which we can "breach" the hyperplanes.  Breaching
    * the hyperplanes is required for problems with expressions such as 8x = 8
    * with bounds [8, 8], where round off error could otherwise put the
    * computed value just outside of the bounds.
    *
    * @param tolerance A very small, non-negative number.
    *
    * @throws IllegalArgumentException if the tolerance is negative, infinite
    *                                  or NaN.
    */
   public void setConstraintTolerance(double tolerance) {
      // NaN must be rejected here as well, so that the NaN check in the getter always means "not
      // set".
      if (Double.isInfinite(tolerance) || Double.isNaN(tolerance) || tolerance < 0) {
         String s = "Invalid constraint tolerance: " + tolerance;
         throw new IllegalArgumentException(s);
      }
      this.tolerance = tolerance;
   }

   /**
    * Sets the minimum chord length along a coordinate direction.  Variables
    * whose chord is shorter than this are reported as unchanged.
    *
    * @param minChordLength A non-negative length.
    *
    * @throws IllegalArgumentException if the length is negative, infinite
    *                                  or NaN.
    */
   public void setMinChordLength(double minChordLength) {
      if (Double.isInfinite(minChordLength)
      || Double.isNaN(minChordLength)
      || minChordLength < 0) {
         String s = "Invalid minimum chord length: " + minChordLength;
         throw new IllegalArgumentException(s);
      }
      this.minChordLength = minChordLength;
   }

   /**
    * Returns the constraint tolerance.
    *
    * @throws IllegalStateException if the constraint tolerance was
    *                               not set.
    */
   public double getConstraintTolerance() {
      // NaN is the unset marker assigned in the constructor.
      if (Double.isNaN(tolerance)) {
         String s = "The constraint tolerance was never set.";
         throw new IllegalStateException(s);
      }
      return tolerance;
   }

   /**
    * Returns the minimum chord length along a coordinate direction.
    *
    * @throws IllegalStateException if the minimum chord length was
    *                               not set.
    */
   public double getMinChordLength() {
      if (Double.isNaN(minChordLength)) {
         String s = "The minimum chord length was never set.";
         throw new IllegalStateException(s);
      }
      return minChordLength;
   }

   /**
    * Returns the polytope being sampled.
    */
   public ConvexPolytope<V> getPolytope() {
      return polytope;
   }

   /**
    * Ensures that the constraint tolerance, minimum chord length, Random
    * object and point were set.
    *
    * @throws IllegalStateException if any of them was not set.
    */
   private void checkState() {
      // Ensure that the constraint tolerance and minimum chord length were
      // set before proceeding:
      getConstraintTolerance();
      // The checks run in a fixed order, so when several settings are missing only the first is
      // reported.
      getMinChordLength();

      // Ensure that the Random object was set:
      if (random == null) {
         String s = "The pseudo-random number generator was never set.";
         throw new IllegalStateException(s);
      }

      // Ensure that the initial point was set:
      if (variableValues.isEmpty()) {
         // The map stays empty until setPoint succeeds. Because there is at least one variable, a
         // successful setPoint always leaves it non-empty.
         String s = "The initial point was never set.";
         throw new IllegalStateException(s);
      }
   }

   /**
    * Generates the next random point; the same as next(1).
    *
    * @throws IllegalStateException if the starting point, Random object,
    *                               constraint tolerance or minimum chord
    *                               length were not set.
    */
   public Results next() {
      return next(1);
   }

   /**
    * Generates a series of random points, each starting from the previous
    * one, and returns the last one.
    *
    * @param totalPoints The number of random points to generate.
    *
    * @throws IllegalStateException if the starting point, Random object,
    *                               constraint tolerance or minimum chord
    *                               length were not set.
    *
    * @throws IllegalArgumentException if totalPoints &lt; 1.
    */
   public Results next(int totalPoints) {
      // Ensure that the user set the starting point, random object, and
      // the constraint tolerance, as well as the minimum chord length:
      checkState();

      // Ensure that the total points is a valid size:
      if (totalPoints < 1) {
         // checkState runs first, so missing settings are reported before a bad totalPoints.
         String s = "totalPoints < 1: " + totalPoints;
         throw new IllegalArgumentException(s);
      }

      // Make the series of points, and track the unchanged variables:
      Set<V> unchangedVariables = new LinkedHashSet<V>();
      // The same set collects across all totalPoints steps. A variable is listed if its chord was
      // too short in any one of them.
      makePoints(totalPoints, unchangedVariables);

      // Return the Results object:
      return new Results(unchangedVariables, variableValues);
   }

   /**
    * Makes the points.
    *
    * @param n The number of points to generate.
    *
    * @param unchangedVariables Where we track the unchanged variables.
    */
   private void makePoints(int n, Set<V> unchangedVariables) {
      // Generate each random point:
      for (int i = 0; i < n; i++) {
         // Make the point:
         makePoint(unchangedVariables);
      }
   }

   /**
    * Makes the point by moving along each coordinate in random order.
    *
    * @param unchangedVariables Where we track the unchanged variables.
    */
   private void makePoint(Set<V> unchangedVariables) {
      // Randomly re-order the variables:
      Collections.shuffle(variables, random);

      // Each point is one full sweep, and every variable is visited exactly once, in the order just
      // shuffled.
      int size = variables.size();
      for (int i = 0; i < size; i++) {
         // Get the variable:
         V var = variables.get(i);

         // Get the feasible lambda range for this variable:
         Interval lambdaBounds = getLambdaBounds(var);

         // If the chord length is too small, then record this variable as
         // unchanged and leave it where it is:
         double range = lambdaBounds.getUpper() - lambdaBounds.getLower();
         // The comparison is strict, so a zero-length chord is not flagged when minChordLength is
         // 0.
         if (range < minChordLength) {
            unchangedVariables.add(var);
            continue;
         }

         // Get a random lambda within the bounds:
         double lambda = getRandomLambda(lambdaBounds);

         // Move along this coordinate:
         move(var, lambda);
      }
   }

   /**
    * Sets the starting point, and then generates the next random point; the
    * same as setPoint(startPoint) followed by next().
    *
    * @param startPoint    A map containing the values of a point inside the
    *                      polytope.
    *
    * @throws IllegalStateException if the Random object, constraint
    *                               tolerance or minimum chord length were
    *                               not set.
    */
   public Results run(Map<? extends V, Double> startPoint) {
      // Set the starting point:
      setPoint(startPoint);

      // Return the Results:
      return next();
   }

   /**
    * Gets a uniformly random lambda value within the given bounds.
    *
    * @param lambdaBounds The range for the lambda value.
    */
   private double getRandomLambda(Interval lambdaBounds) {
      // Worked example: bounds [-2, 3] and r = 0.4 give -2 + 0.4 * 5 = 0.
      double length = lambdaBounds.getUpper() - lambdaBounds.getLower();
      // nextDouble returns a value in [0, 1), so the upper bound itself is never chosen. For a [0,
      // 0] interval the result is always 0.
      double r = random.nextDouble();
      return lambdaBounds.getLower() + r * length;
   }


   /**
    * Gets the feasible lambda ranges along the direction of the given
    * variable, one for each set of parallel hyperplanes that contains it.
    *
    * @param directionVariable The variable giving the direction.
    *
    * @return The feasible lambda ranges.
    */
   private Collection<Interval> getAllLambdaValues(V directionVariable) {
      // Get the values:
      Set<Interval> lambdaValues = new LinkedHashSet<Interval>();
      // Only plane sets that contain the variable limit movement along it. If none contain it, the
      // collection is empty and getLambdaBounds reports the variable as unbounded.
      for (ParallelHyperplanes<V> p : hyperplanes) {
         // Ignore this plane if it does not have the variable:
         if (!p.getPlane().hasVariable(directionVariable)) {
            continue;
         }

         // Add this range to the collection:
         Interval range = getLambdaRange(directionVariable, p);
         // Equal ranges from different plane sets may collapse into one entry, which does not
         // change the intersection taken later.
         lambdaValues.add(range);
      }

      // Return the result:
      return lambdaValues;
   }

   /**
    * Returns the lambda range along the direction of the given variable
    * that keeps the current point between the parallel hyperplanes.
    *
    * @param directionVariable The variable giving the direction.
    *
    * @param p The parallel hyperplanes.
    */
   private Interval getLambdaRange(V directionVariable, ParallelHyperplanes<V> p) {
      // Get this plane without its RHS:
      LinearComb<V> plane = p.getPlane();

      // Get the plane's bounds:
      Interval rightHandSides = p.getBounds();

      // Get the modified right hand side's range after incorporating the
      // constraint tolerance:
      double lowerRhs = rightHandSides.getLower() - tolerance;
      // Both sides are widened by the tolerance, so a point sitting on an equality such as 8x = 8
      // is not rejected over round-off.
      double upperRhs = rightHandSides.getUpper() + tolerance;

      // If both bounds are infinite, then simply use them:
      if (Double.isInfinite(lowerRhs) && Double.isInfinite(upperRhs)) {
         // This returns the right-hand-side interval, not a lambda range. That is harmless only
         // because both ends are infinite and therefore place no limit on the intersection.
         return rightHandSides;
      }


      // Plug in the current variable values to get the plane's value at the
      // current point, and the coefficient of the direction variable:
      double b = plane.plugInNumbers(variableValues).getConstant();
      double m = plane.getCoefficient(directionVariable);


      // Solve b + m * lambda = rhs for lambda:
      //
      //    lambda = (rhs - b)/m
      //
      double lambda1 = (lowerRhs - b)/m;
      // Worked example: for x + y in [0, 10], tolerance 0, x = 2 and y = 3, b is 5. Along x (m =
      // 1) this gives lambda1 = -5 and lambda2 = 5. With m = -2 the results are 2.5 and -2.5
      // instead.
      double lambda2 = (upperRhs - b)/m;

      // Reorder the lambdas so that we can adjust them as needed and create the
      // interval:
      double lowerLambda = Util.getSmallest(lambda1, lambda2);
      // Dividing by a negative coefficient swaps which bound gives the smaller lambda, so the two
      // values are reordered rather than assumed. An infinite right-hand side yields an infinite
      // lambda of the matching sign.
      double upperLambda = Util.getLargest(lambda1, lambda2);

      // A lower lambda above zero means the current point lies outside;
      // accept it within tolerance and clamp it to zero:
      if(Double.compare(lowerLambda, 0) > 0) {
         // Clamping keeps 0 inside the range, so staying in place is always allowed. The point may
         // lie outside only by up to the tolerance; beyond that it is an error.
         if (lowerLambda > tolerance) {
            String s = "In the direction '" + directionVariable
                     + "', the lower lambda value is greater than 0: "
                     + lowerLambda;
            throw new IllegalStateException(s);
         }
         lowerLambda = 0.0;
      }

      // Likewise for an upper lambda below zero:
      if (Double.compare(upperLambda, 0) < 0) {
         // This is the mirror case: an upper lambda below zero is accepted only within the
         // tolerance, then clamped to 0.
         if (Math.abs(upperLambda) > tolerance) {
            String s = "In the direction '" + directionVariable
                     + "', the upper lambda value is less than 0: "
                     + upperLambda;
            throw new IllegalStateException(s);
         }
         upperLambda = 0.0;
      }

      // Return the lambdas:
      return new Interval(lowerLambda, upperLambda);
   }

   /**
    * Gets the smallest upper and largest lower lambda bound for the chosen
    * direction variable.
    *
    * @throws UnboundedVariableException if either bound is infinite.
    */
   private Interval getLambdaBounds(V directionVariable) {
      // Get the lambda ranges of all of the planes with this variable:
      Collection<Interval> lambdaValues = getAllLambdaValues(directionVariable);

      // Get the smallest upper bound and the largest lower bound:
      double smallestUpper = Double.POSITIVE_INFINITY;
      // Starting at the infinities means an empty collection, or one side limited by no plane,
      // stays infinite and is rejected below.
      double largestLower = Double.NEGATIVE_INFINITY;
      for(Interval c : lambdaValues) {
         // The running minimum of uppers and maximum of lowers is the intersection of all the
         // ranges.
         smallestUpper = Util.getSmallest(smallestUpper, c.getUpper());
         largestLower = Util.getLargest(largestLower, c.getLower());
      }

      // An infinite limit means the variable is unbounded in this direction:
      if (Double.isInfinite(smallestUpper) || Double.isInfinite(largestLower)) {
         // A random lambda cannot be drawn from an infinite interval, so an unbounded direction is
         // an error.
         throw new UnboundedVariableException(directionVariable);
      }

      // Return these values properly encapsulated inside an Interval object:
      return asBounds(directionVariable, largestLower, smallestUpper);
   }

   /**
    * Encapsulate the lower and upper lambda values properly as an Interval
    * object.
    *
    * @param directionVariable The variable giving the direction.
    *
    * @param lowerValue The lower lambda value.
    *
    * @param upperValue The upper lambda value.
    *
    * @throws InfeasibleSolutionException if the lower value exceeds the
    *                                     upper value by more than the
    *                                     constraint tolerance.
    */
   private Interval asBounds(V directionVariable, double lowerValue, double upperValue) {
      // Ensure that the upper lambda >= the lower lambda:
      if (lowerValue - tolerance> upperValue) {
         // Crossed bounds are allowed only within the tolerance. A gap larger than that means no
         // feasible move exists along this variable.
         String s = "Lower lambda value = " + lowerValue
                  + ", Upper lambda value = " + upperValue;
         throw new InfeasibleSolutionException(directionVariable, s);
      }

      // If the upper lambda < the lower lambda, but only within constraint
      // tolerance, then set both lambdas to zero:
      if (lowerValue > upperValue) {
         // Set the both back to zero:
         lowerValue = 0.0;
         // Slightly crossed bounds collapse to [0, 0], so the variable stays where it is. It is
         // flagged as unchanged only if minChordLength is above 0.
         upperValue = 0.0;
      }

      // Return the encapsulated values:
      return new Interval(lowerValue, upperValue);
   }

   /**
    * Adds the lambda value along the direction.
    *
    * @param directionVariable The variable giving the direction.
    *
    * @param lambda The lambda value between the lower and upper bounds in this
    *               variable's possible values.
    */
   private void move(V directionVariable, double lambda) {
      // Move the point along the coordinate direction:
      Double oldValue = variableValues.get(directionVariable);
      // Unboxing fails with a NullPointerException if the start point gave this variable no value.
      double newValue = oldValue + lambda;
      variableValues.put(directionVariable, newValue);
   }

   /** A class that encapsulates the results of a call to next().
    */
   public class Results {
      /** All coordinates, including unchanged coordinate values.
       */
      private final UnmodifiableMap<V, Double> point;

      /** The coordinates whose chord was shorter than the minimum chord
       * length during the call that produced these results.
       */
      private final UnmodifiableSet<V> unchangedVariables;

      /**
       * Creates the results from copies of the unchanged variables and the
       * point.
       */
      private Results(Set<V> unchangedVariables, Map<V, Double> point) {
         // Both are copied, so later calls to next, which update variableValues and reuse nothing
         // else, do not alter these results.
         this.unchangedVariables = copySet(unchangedVariables);
         this.point = copyMap(point);
      }

      /**
       * Copies the variable to value mapping into an unmodifiable map.
       */
      private UnmodifiableMap<V, Double> copyMap(Map<V, Double> map) {
         // Set the capacity to equal the number of variables plus
         // one:
         int size = map.size() + 1;
         // The capacity is sized as in the constructor, so the copy fills without a rehash.
         Map<V, Double> temp = new LinkedHashMap<V, Double>(size, 1.0f);

         // Put all of the entries into the new map:
         temp.putAll(map);

         // Return the encapsulated map:
         return new UnmodifiableMap<V, Double>(temp);
      }

      /**
       * Copies the unchanged variables into an unmodifiable set.
       */
      private UnmodifiableSet<V> copySet(Set<V> set) {
         // Set the capacity to equal the number of values plus one:
         int size = set.size() + 1;
         Set<V> temp = new LinkedHashSet<V>(size, 1.0f);

         // Put all of the values into the new set:
         temp.addAll(set);

         // Return the encapsulated set:
         return new UnmodifiableSet<V>(temp);
      }

      /**
       * Returns the encapsulated point.
       */
      public UnmodifiableMap<V, Double> getPoint() {
         return point;
      }

      /**
       * Returns a new, modifiable set of all of the variables that are not
       * among the unchanged variables.
       */
      public Set<V> getChangedVariables() {
         // The point holds one entry per variable, so its size sizes the set without a rehash.
         Set<V> s = new LinkedHashSet<V>(point.size() + 1, 1.0f);
         // This reads the outer list, whose order follows the latest shuffle, so iteration order
         // can differ between calls. Its contents never change.
         s.addAll(variables);
         s.removeAll(unchangedVariables);
         return s;
      }

      /**
       * Returns a read-only set of the unchanged variables.
       */
      public UnmodifiableSet<V> getUnchangedVariables() {
         return unchangedVariables;
      }

      /**
       * Returns the number of changed variables.
       */
      public int changedVariables() {
         // This counts every polytope variable, the same set the point covers.
         return variables.size() - unchangedVariables.size();
      }

      /**
       * Returns the number of unchanged variables.
       */
      public int unchangedVariables() {
         return unchangedVariables.size();
      }
   }
}
