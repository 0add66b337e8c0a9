package sbrt.kernel.math.geom.comp;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/** This class returns the Hamming distance between two strings, arrays,
 * collections or maps: the number of positions at which the corresponding
 * values are different.  Thus, it returns an integer >= 0.
 */
public final class Hamming {
   /**
    * Gets the Hamming distance between two strings.
    *
    * @throws IllegalArgumentException if x.length() != y.length().
    */
   public int getDist(String x, String y) {
      // Ensure both strings are the same length:
      check(x, y);

      // For each symbol, add to the difference counter if different:
      int diffs = 0;
      // Positions are UTF-16 chars, so a surrogate pair counts as two positions. Worked example:
      // "karolin" and "kathrin" differ at three positions, giving 3.
      int size = x.length();
      for (int i = 0; i < size; i++) {
         // Get the symbols at this location:
         char xSymbol = x.charAt(i);
         char ySymbol = y.charAt(i);

         // If different, then increase the counter:
         if (xSymbol != ySymbol) {
            diffs++;
         }
      }

      // Return the total number of differences:
      return diffs;
   }

   /**
    * Ensures that the string lengths are the same.
    *
    * @param x The first string.
    *
    * @param y The second string.
    *
    * @throws IllegalArgumentException if x.length() != y.length().
    */
   private void check(String x, String y) {
      // Check the string sizes:
      if (x.length() != y.length()) {
         // If they differ, then tell the user:
         String s = "Provided strings have different lengths: "
                  + x.length() + " != " + y.length();
         // Hamming distance is defined only for equal lengths, so unequal strings are rejected
         // rather than padded.
         throw new IllegalArgumentException(s);
      }
   }

   /**
    * Gets the Hamming distance between two arrays.
    *
    * @param x          A coordinate.
    *
    * @param y          A coordinate.
    *
    * @throws IllegalArgumentException if x.length != y.length.
    */
   public int getDist(Object[] x, Object[] y) {
      // Check the array sizes:
      check(x, y);
      // Array elements are compared with equals through the collection overload, not by identity.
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
   public int getDist(Collection<?> x, Collection<?> y) {
      // Check the collection sizes:
      check(x, y);

      // Get the distance:
      int diffs = 0;
      Iterator<?> i = x.iterator();
      Iterator<?> j = y.iterator();
      while (i.hasNext()) {
         // Get the coordinates for this dimension:
         Object xNum = i.next();
         // Elements are compared with x's equals. A null in x throws a NullPointerException, while
         // a null only in y counts as a difference.
         Object yNum = j.next();

         // Add to the differences if they differ:
         if (!xNum.equals(yNum)) {
            diffs++;
         }
      }
      // Worked example: [1, 2, 3] and [1, 5, 3] give 1. Pairing follows iteration order, so for
      // unordered sets the result may not reflect matching elements.
      return diffs;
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
   public int getDist(Map<?, ?> x, Map<?, ?> y) {
      // Check the map sizes and keysets:
      check(x, y);

      // Get the number of differing values per key:
      int diffs = 0;
      for (Map.Entry<?, ?> e : x.entrySet()) {
         // Get the features for this dimension:
         Object key = e.getKey();
         Object xValue = e.getValue();
         // The keys were checked equal, so the lookup finds the entry. The same null rule applies:
         // a null x value throws, and a null y value alone counts as a difference.
         Object yValue = y.get(key);

         // Add to the differences if they differ:
         if (!xValue.equals(yValue)) {
            diffs++;
         }
      }
      // The result runs from 0 to the number of keys.
      return diffs;
   }

   /**
    * Ensures that two maps contain the same number of entries AND
    * have the same keySet().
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
         // Equal sizes alone are not enough, because every key of x must also be looked up in y.
         throw new IllegalArgumentException(s);
      }
   }
}
