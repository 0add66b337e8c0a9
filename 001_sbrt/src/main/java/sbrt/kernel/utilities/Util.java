package sbrt.kernel.utilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A utility class that contains many useful methods.
 */
public final class Util {

    /**
     * No instances; all members are static.
     */
    private Util() {

    }

    /**
     * Throws a NullPointerException if the given {@code Object} is {@code null}.
     * 
     * @param obj an {@code Object}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static void nullCheck(Object obj) {
        if (obj == null) { throw new NullPointerException(); }
    }

    /**
     * Returns an ascending sorted array.
     * 
     * @param values an array of data
     * @return an sorted version of {@code values}
     */
    public static int[] getSorted(int[] values) {
        // Sorting a copy leaves the caller's array unchanged.
        int[] sorted = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            sorted[i] = values[i];
        }
        Arrays.sort(sorted);
        return sorted;
    }

    /**
     * Returns an ascending sorted array.
     * 
     * @param values an array of data
     * @return an sorted version of {@code values}
     */
    public static double[] getSorted(double[] values) {
        double[] sorted = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            sorted[i] = values[i];
        }
        // Arrays.sort orders -0.0 before 0.0 and puts NaN values last.
        Arrays.sort(sorted);
        return sorted;
    }

    /**
     * Copies the contents of the given values into a {@code double} array.
     * 
     * @param values a {@code Collection} of {@code Number}s
     * @return an array of the values a {@code double}s
     */
    public static double[] getArray(Collection<? extends Number> values) {
        // Sized from values.size() and filled in iteration order; a null element throws
        // NullPointerException.
        double[] array = new double[values.size()];
        int index = 0;
        for (Number n : values) {
            array[index++] = n.doubleValue();
        }
        return array;
    }

    /**
     * Copies the contents of the given values into an {@code int} array.
     * 
     * @param values a {@code Collection} of {@code Integer}s
     * @return an array of the values as {@code int}s
     */
    public static int[] getArray_2(Collection<Integer> values) {
        int[] array = new int[values.size()];
        int index = 0;
        for (Integer i : values) {
            // Unboxing a null element throws NullPointerException.
            array[index++] = i.intValue();
        }
        return array;
    }

    /**
     * Copies the contents of the given values into an ascending sorted {@code double} array.
     * 
     * @param values a {@code Collection} of {@code Number}s
     * @return an array of the values a {@code double}s
     */
    public static double[] getSortedArray(Collection<? extends Number> values) {
        double[] array = getArray(values);
        Arrays.sort(array);
        return array;
    }

    /**
     * Copies the contents of the given values into an ascending sorted {@code int} array.
     * 
     * @param values a {@code Collection} of {@code Integer}s
     * @return an array of the values as {@code int}s
     */
    public static int[] getSortedArray_2(Collection<Integer> values) {
        int[] array = getArray_2(values);
        Arrays.sort(array);
        return array;
    }

    /**
     * Converts the provided Maps into two arrays.
     * The arrays are of equal size.
     * Please note, only entries with equal keys between the two {@code Map}s are added to the array.
     * 
     * @param xValues a {@code Map} whose values are {@code Double}s
     * @param yValues a {@code Map} whose values are {@code Double}s
     * @return a 2D array such that {@code array[0]} is the array of x-values,
     *         and with {@code array[1]} being the array of y-values
     */
    public static double[][] getArrays(Map<?, Double> xValues, Map<?, Double> yValues) {
        // Sized for every x entry, then trimmed to the matched count below.
        double[] xArray = new double[xValues.size()];
        double[] yArray = new double[xArray.length];

        int index = 0;
        for (Map.Entry<?, Double> e : xValues.entrySet()) {
            Object variable = e.getKey();
            Double y = yValues.get(variable);
            // Keys missing from yValues, or mapped to null there, are skipped; keys present only
            // in yValues are never read.
            if (y == null) {
                continue;
            }
            Double x = e.getValue();

            // A null x value paired with a present y throws NullPointerException.
            xArray[index] = x.doubleValue();
            yArray[index] = y.doubleValue();

            index++;
        }

        double[][] arrays = new double[2][];

        // Pairs follow xValues iteration order. With the maps in main, A and B match, giving [1.0,
        // 2.0] and [7.0, 8.0]; C and D are dropped.
        arrays[0] = Arrays.copyOf(xArray, index);
        arrays[1] = Arrays.copyOf(yArray, index);

        return arrays;
    }

    /**
     * Indicates whether or not the given double is in the range (-{@code Double.MIN_VALUE}, {@code Double.MIN_VALUE}).
     * 
     * @param d a {@code double} value
     * @return {@code true} if the {@code |d| < Double.MIN_VALUE}; {@code false} otherwise
     */
    public static boolean isZero(double d) {
        // Double.MIN_VALUE is the smallest positive double, so only 0.0 and -0.0 pass; this is not
        // a tolerance check. NaN returns false.
        if (Math.abs(d) < Double.MIN_VALUE) {
            return true;
        }
        return false;
    }

    /**
     * Indicates whether or not the given doubles are within some tolerance of each other.
     * 
     * @param value1    a {@code double} value
     * @param value2    a {@code double} value
     * @param tolerance a positive value
     * @return {@code true} if the {@code |value1 - value2| < tolerance, or value1 == value2}; {@code false} otherwise
     */
    public static boolean equal(double value1, double value2, double tolerance) {
        // Checked first because equal infinities have a NaN difference that fails the tolerance
        // test; NaN is never equal to anything.
        if (value1 == value2) {
            return true;
        }
        if (Math.abs(value1 - value2) < tolerance) {
            return true;
        }
        return false;
    }

    /**
     * Formats the given String such that it is not longer than {@code maxWidth}.
     * If the String is too long, then it is <i>wrapped</i> such that each line resides within {@code maxWidth}.
     * We attempt to wrap by replacing white-space with new lines.
     * If the String has no whitespace characters, or there aren't whitespace within {@code maxWidth} characters,
     * then a new line is forcefully inserted at the {@code maxWidth}th character.
     * 
     * @param string   the String to format
     * @param maxWidth the maximum line length
     * @return a newline separated String
     * @throws IllegalArgumentException if {@code maxWidth < 1}
     */
    public static String widthFormat(String string, int maxWidth) {
        // A null string throws NullPointerException only after maxWidth is accepted.
        if (maxWidth <= 0) {
            String s = new StringBuilder("Invalid maxWidth: ").append(maxWidth).toString();
            throw new IllegalArgumentException(s);
        }
        // A string exactly maxWidth long passes through the loop unchanged, since a break point is
        // only reached at an index inside the builder.
        if (string.length() < maxWidth) {
            return string;
        }

        // Convert to a String builder since that is mutable.
        StringBuilder sb = new StringBuilder(string);

        int startIndex = 0;
        int currIndex = startIndex;

        while (currIndex < sb.length()) {
            int width = currIndex - startIndex;
            // width counts characters since the last break; a break point falls every maxWidth
            // characters, at the first character past the full line.
            if (width != 0 && width % maxWidth == 0) {
                // Searches the break-point character and up to four before it, staying within the
                // current line, for whitespace to turn into a line separator.
                int newIndex = replaceWhiteWithNewLine(sb, currIndex, Math.min(5, maxWidth));
                // If successful, there were white-space within 5 characters of maxWidth.
                // We should start at the index past the new line
                if (newIndex > 0) {
                    currIndex = newIndex;
                    startIndex = newIndex;
                } else {
                    // For maxWidth 10 and "abcdefghijklmno", no whitespace is found and the result
                    // is "abcdefghij", a backslash, a newline, then "klmno".
                    startIndex = insertBreak(sb, currIndex);
                    currIndex = startIndex;
                }
            } else {
                currIndex++;
            }
        }

        return sb.toString();
    }

    /**
     * Inserts a break at the given index.
     * We do this by placing the "\\\n" characters at that location.
     * 
     * @param sb    the {@code StringBuilder}
     * @param index the index at which the break will be inserted
     * @return the index passed the new line character
     */
    private static int insertBreak(StringBuilder sb, int index) {
        // The literal is two characters, a backslash and a newline, hence index + 2.
        sb.insert(index, "\\\n");
        return index + 2;
    }

    /**
     * Replaces a whitespace character within the last {@code windowSize} characters with the
     * platform line separator.
     * If no whitespace was found within the limit, a -1 is returned.
     * 
     * @param sb         the {@code StringBuilder}
     * @param index      the index at which to start the search
     * @param windowSize the maximum number of characters to look back
     * @return the index just past the inserted line separator, or -1 if no replacement was made
     */
    private static int replaceWhiteWithNewLine(StringBuilder sb, int index, int windowSize) {
        for (int i = 0; i < windowSize; i++) {
            // Looks back from index itself and stops at the start of the builder.
            int currIndex = index - i;

            if (currIndex < 0) {
                break;
            }

            if (Character.isWhitespace(sb.charAt(currIndex))) {
                // The separator may be longer than one character (such as "\r\n"), so the returned
                // index accounts for its length; forced breaks always use a single "\n".
                String separator = System.getProperty("line.separator");
                sb.replace(currIndex, currIndex + 1, separator);
                return currIndex + separator.length();
            }
        }
        return -1;
    }

    /**
     * Prints the given {@code Object} on its own line.
     * A carriage return and the object's {@code toString} method are printed to {@code System.err}.
     * 
     * @param o an {@code Object}
     */
    public static void debugPrintln(Object o) {
        // A carriage return and a line separator are printed first, then the object on its own
        // line.
        System.err.println('\r');
        System.err.println(o);
    }

    /**
     * Prints the contents of the given {@code Collection} one per line.
     * 
     * @param c the {@code Collection}
     */
    public static void print(Collection<?> c) {
        for (Object obj : c) {
            System.out.println(obj);
        }
    }

    /**
     * Returns the smallest provided value.
     * 
     * @param v1 a {@code double} value
     * @param v2 a {@code double} value
     * @return {@code v1} if it is smaller than {@code v2}; {@code v2} otherwise
     */
    public static double getSmallest(double v1, double v2) {
        // If either value is NaN the comparison is false and v2 is returned; the same holds for
        // equal values.
        if (v1 < v2) {
            return v1;
        } else {
            return v2;
        }
    }

    /**
     * Returns the largest provided value.
     * 
     * @param v1 a {@code double} value
     * @param v2 a {@code double} value
     * @return {@code v1} if it is larger than {@code v2}; {@code v2} otherwise
     */
    public static double getLargest(double v1, double v2) {
        // Likewise, NaN in either argument or equal values return v2.
        if (v1 > v2) {
            return v1;
        } else {
            return v2;
        }
    }

    public static int getSmallest(int v1, int v2) {
        if (v1 < v2) {
            return v1;
        } else {
            return v2;
        }
    }

    public static int getLargest(int v1, int v2) {
        if (v1 > v2) {
            return v1;
        } else {
            return v2;
        }
    }

    /**
     * Finds the duplicates within the given {@code Collection}.
     * The result is returned as a {@code List}.
     * 
     * @param c the {@code Collection} to examine
     * @return a {@code List} of the repeated occurrences of elements
     */
    public static <E> List<E> getDuplicates(Collection<E> c) {
        // Relies on equals and hashCode; each repeat after the first occurrence is listed, so [a,
        // a, a, b] gives [a, a].
        Set<E> temp = new HashSet<E>();
        List<E> duplicates = new LinkedList<E>();
        for (E e : c) {
            if (!temp.add(e)) {
                duplicates.add(e);
            }
        }
        return duplicates;
    }

    /**
     * Finds the common elements between the two {@code Collection}s.
     * The result is returned as a {@code List}.
     * 
     * @param c1 a {@code Collection}
     * @param c2 a {@code Collection}
     * @return a {@code List} of common elements
     */
    public static <E> List<E> getCommonElements(Collection<? extends E> c1, Collection<? extends E> c2) {
        Collection<? extends E> smallest = null, largest = null;

        // Equal sizes choose c2 as the collection iterated; the result follows its order and
        // repeats its duplicates.
        if (c1.size() < c2.size()) {
            smallest = c1;
            largest = c2;
        } else {
            smallest = c2;
            largest = c1;
        }

        List<E> elements = new LinkedList<E>();

        // now search for the smallest values into the largest list
        for (E e : smallest) {
            // The cost of contains depends on the larger collection's type; for a list it is a
            // linear scan per element.
            if (largest.contains(e)) {
                elements.add(e);
            }
        }

        return elements;
    }

    /**
     * Indicates whether or not the given doubles have different signs.
     * 
     * @param x1 a {@code double}
     * @param x2 a {@code double}
     * @return {@code true} if input values have opposite signs; {@code false} otherwise
     */
    public static boolean oppositeSign(double x1, double x2) {
        // Zero has no sign here: any zero, including -0.0, or NaN gives false.
        if (x1 < 0 && x2 > 0) {
            return true;
        } else if (x1 > 0 && x2 < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Indicates whether or not the given integers have different signs.
     * 
     * @param x1 a {@code int}
     * @param x2 a {@code int}
     * @return {@code true} if input values have opposite signs; {@code false} otherwise
     */
    public static boolean oppositeSign(int x1, int x2) {
        // A zero argument gives false.
        if (x1 < 0 && x2 > 0) {
            return true;
        } else if (x1 > 0 && x2 < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Demonstrates getArrays on two maps sharing keys A and B; prints [1.0, 2.0] then [7.0, 8.0].
     */
    public static void main(String[] args) {

        Map<String, Double> m1 = new TreeMap<String, Double>();

        m1.put("A", 1.d);

        m1.put("B", 2.d);

        m1.put("C", 3.d);

        Map<String, Double> m2 = new TreeMap<String, Double>();

        m2.put("A", 7.d);

        m2.put("B", 8.d);

        m2.put("D", 3.d);

        double[][] values = getArrays(m1, m2);

        System.out.println(Arrays.toString(values[0]));
        System.out.println(Arrays.toString(values[1]));
    }
}
