package sbrt.kernel.math.geom.comp;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/** This class determines the Euclidean distance between two points given as
 * arrays, collections or maps of numbers.
 */
public final class EuclideanDist {
   /**
    * Gets the distance between two points.
    *
    * @param x          A coordinate.
    *
    * @param y          A coordinate.
    *
    * @return The Euclidean distance between the two coordinates.
    *
    * @throws IllegalArgumentException if x.length != y.length.
    */
   public double getDist(Number[] x, Number[] y) {
      // Lengths are checked here so the message names arrays rather than collections.
      check(x, y);
      // Arrays.asList wraps the arrays without copying them, so the collection overload does the
      // summing.
      return getDist(Arrays.asList(x), Arrays.asList(y));
   }

   /**
    * Ensures that the array lengths are the same.
    *
    * @param x          A coordinate.
    *
    * @param y          A coordinate.
    *
    * @throws IllegalArgumentException if x.length != y.length.
    */
   private void check(Object[] x, Object[] y) {
      // Check the array sizes:
      if (x.length != y.length) {
         // If they differ, then tell the user:
         String s = "Provided arrays have different lengths: "
                  + x.length + " != " + y.length;
         throw new IllegalArgumentException(s);
      }
   }

   /**
    * Returns the distance between the two collections, pairing their
    * elements in iteration order.
    *
    * @throws IllegalArgumentException if x.size() != y.size().
    */
   public double getDist(Collection<? extends Number> x, Collection<? extends Number> y) {
      // Check the collection sizes:
      check(x, y);

      // Get the distance:
      double sumOfSquares = 0;
      Iterator<? extends Number> i = x.iterator();
      // The sizes are equal, so j never runs out before i. Elements pair by each collection's
      // iteration order, which for unordered sets may not match by meaning.
      Iterator<? extends Number> j = y.iterator();
      while (i.hasNext()) {
         // Get the coordinates for this dimension:
         double xNum = i.next().doubleValue();
         double yNum = j.next().doubleValue();

         // Add to the squares:
         double diff = xNum - yNum;
         sumOfSquares = sumOfSquares + (diff * diff);
      }
      // Worked example: (0, 0) and (3, 4) give sqrt(9 + 16) = 5. Two empty inputs give 0.
      return Math.sqrt(sumOfSquares);
   }

   /**
    * Ensures that the collection sizes are the same.
    *
    * @param x          A coordinate.
    *
    * @param y          A coordinate.
    *
    * @throws IllegalArgumentException if x.size() != y.size().
    */
   private void check(Collection<?> x, Collection<?> y) {
      // Check the collection sizes:
      if (x.size() != y.size()) {
         // If they differ, then tell the user:
         String s = "Provided collections have different lengths: "
                  + x.size() + " != " + y.size();
         throw new IllegalArgumentException(s);
      }
   }

   /**
    * Returns the distance between the two maps, pairing their values by key.
    *
    * @throws IllegalArgumentException if the maps differ in size or keys.
    */
   public double getDist(Map<?, ? extends Number> x, Map<?, ? extends Number> y) {
      // Check the map sizes and keysets:
      check(x, y);

      // Get the distance:
      double sumOfSquares = 0;
      for (Map.Entry<?, ? extends Number> e : x.entrySet()) {
         // Get the features for this dimension:
         Object key = e.getKey();
         double xNum = e.getValue().doubleValue();
         // The keys were checked equal, so every key is present in y. A null value throws a
         // NullPointerException.
         double yNum = y.get(key).doubleValue();

         // Add the square of the difference:
         double diff = xNum - yNum;
         sumOfSquares = sumOfSquares + (diff * diff);
      }
      return Math.sqrt(sumOfSquares);
   }

   /**
    * Ensures that the two maps have the same size and the same keys.
    *
    * @param x          A coordinate.
    *
    * @param y          A coordinate.
    *
    * @throws IllegalArgumentException if the maps differ in size or keys.
    */
   private void check(Map<?, ?> x, Map<?, ?> y) {
      // Check the map sizes:
      if (x.size() != y.size()) {
         // If they differ, then tell the user:
         String s = "Provided maps have different lengths: "
                  + x.size() + " != " + y.size();
         // Sizes are compared before key sets, so a count mismatch is reported first.
         throw new IllegalArgumentException(s);
      }

      // Check the map key sets:
      if (!x.keySet().equals(y.keySet())) {
         // If they differ, then tell the user:
         String s = "Provided maps have different keys: "
                  + x.keySet() + " != " + y.keySet();
         throw new IllegalArgumentException(s);
      }
   }
}
