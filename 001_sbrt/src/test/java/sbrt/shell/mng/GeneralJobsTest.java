/*
 * Runs each general process once through the Jobs helpers and compares its printed report or
 * output files with results worked out by hand. run writes the process text and input files and
 * returns the printed output. output reads a written file, lines builds the expected list, and
 * error returns the message of a job that fails. The graph tests share one six-edge graph, and the
 * two union tests share one list of three sets. The last two tests check the messages for bad
 * input.
 */
package sbrt.shell.mng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static sbrt.shell.mng.Jobs.error;
import static sbrt.shell.mng.Jobs.lines;
import static sbrt.shell.mng.Jobs.output;
import static sbrt.shell.mng.Jobs.run;

import java.util.List;

import org.junit.Test;

/** One run of each general process, its output checked by hand. */
public class GeneralJobsTest {

    /**
     * Edges a→b, b→c, c→a, b→d, d→b and a→d. The elementary cycles are a b c a, b d b and a d b c
     * a.
     */
    private static final String EDGES = "a -> b\nb -> c\nc -> a\nb -> d\nd -> b\na -> d\n";

    @Test
    public void variableParticipation() throws Exception {
        run("Process: Variable Participation\nExpression File: e.txt\nOutput File Name: o.txt\n",
            "e.txt", "x + (2) y\n(-1) y + z + (3)\n");
        // Each variable is listed with every expression it appears in, in input order, followed by
        // a blank line; x appears only in the first expression.
        assertEquals(lines("x:", "x + (2.0) y", "", "y:", "x + (2.0) y", "(-1.0) y + z + (3.0)", "",
            "z:", "(-1.0) y + z + (3.0)", ""), output("o.txt"));
    }

    @Test
    public void vectorComparisonFindsTheFirstEqualPair() throws Exception {
        run("Process: Vector Comparison\nFile: v.txt\nZero Cutoff: 0.001\nOutput File Name: o.txt\n",
            "v.txt", "a | b\n1 | 2\n4 | 5\n1.0001 | 2\n4 | 5\n");
        // Rows 1 | 2 and 1.0001 | 2 differ by 0.0001, under the 0.001 cutoff, and form the first
        // equal pair. The later 4 | 5 pair is not written.
        assertEquals(lines("a | b", "1.0 | 2.0", "1.0001 | 2.0"), output("o.txt"));
    }

    @Test
    public void intervalComparisonListsDifferingRows() throws Exception {
        run("Process: Interval Comparison\nFile 1: f1.txt\nFile 2: f2.txt\nZero Cutoff: 0.001\n"
            + "Output File Name: o.txt\n",
            "f1.txt", "x | y\n[0; 1] | [2; 3]\n(-Infinity; 5] | [0; 0]\n[1; 2] | [1; 2]\n",
            "f2.txt", "x | y\n[0; 1.0005] | [2; 4]\n[-Infinity; 5) | [0; 0]\n[1; 2] | [0; 2]\n");
        // In row 1 x differs by only 0.0005 while y's upper bound goes from 3 to 4, so only y is
        // listed. Row 2 is not listed, and row 3 is listed for y's lower bound, 1 against 0.
        assertEquals(lines("Vector_1 | y | [2.0; 3.0] | [2.0; 4.0]",
            "Vector_3 | y | [1.0; 2.0] | [0.0; 2.0]"), output("o.txt"));
    }

    @Test
    public void pathIdFindsEverySimplePath() throws Exception {
        String out = run("Process: Path Id\nEdge File: e.txt\nOutput File Name: o.txt\n", "e.txt", EDGES);
        // The total in the report must match the number of paths written, one per line with nodes
        // separated by pipes.
        assertTrue(out.contains("Total paths = 18"));
        List<String> paths = output("o.txt");
        assertEquals(18, paths.size());
        assertTrue(paths.containsAll(lines("a | d | b | c", "c | a | d | b", "d | b | c | a", "b | d")));
    }

    @Test
    public void graphInfoCountsAndWritesNodes() throws Exception {
        String out = run("Process: Graph Info\nEdge File: e.txt\nNode File Name: n.txt\n", "e.txt", EDGES);
        // Four distinct nodes and six edges; the node file lists the nodes one per line.
        assertTrue(out.contains("Number of nodes: 4\nNumber of edges: 6"));
        assertEquals(lines("a", "b", "c", "d"), output("n.txt"));
    }

    @Test
    public void cycleIdFindsEveryElementaryCycle() throws Exception {
        run("Process: Cycle Id\nEdge File: e.txt\nOutput File Name: o.txt\n", "e.txt", EDGES);
        assertEquals(lines("a | d | b | c | a", "a | b | c | a", "b | d | b"), output("o.txt"));
    }

    @Test
    public void uniqueCycleIdDropsRotationsOnly() throws Exception {
        // b c a b and c a b c are rotations of a b c a and are dropped, as is e d e of d e d. a c
        // b a runs the other way round and stays.
        String out = run("Process: Unique Cycle Id\nInput File: c.txt\nOutput File Name: o.txt\n", "c.txt",
            "a | b | c | a\nb | c | a | b\na | c | b | a\nd | e | d\ne | d | e\nc | a | b | c\n");
        assertTrue(out.contains("Unique cycles = 3"));
        assertEquals(lines("a | b | c | a", "a | c | b | a", "d | e | d"), output("o.txt"));
    }

    @Test
    public void mannWhitneyU() throws Exception {
        // Pairs with b < a: 0 + 1.5 (a tie) + 3 = 4.5 of 12, so U = 12 - 4.5.
        String out = run("Process: Mann Whitney U\nSample A File: a.txt\nSample B File: b.txt\n",
            "a.txt", "1\n3\n5\n", "b.txt", "2\n3\n4\n6\n");
        assertTrue(out, out.contains("U  = 7.5\nn1 = 4\nn2 = 3\n\nThe program"));
        // b = a + 0.5 with a = 1..1100: U = 1100 * 1100 - 1100 * 1099 / 2, t = (U - 605000) /
        // sqrt(1100 * 1100 * 2201 / 12), whose product overflows an int.
        StringBuilder a = new StringBuilder(), b = new StringBuilder();
        // Each sample holds 1100 values, and every b sits just above its a, so the two samples
        // interleave exactly.
        for (int i = 1; i <= 1100; i++) {
            a.append(i).append('\n');
            b.append(i + 0.5).append('\n');
        }
        out = run("Process: Mann Whitney U\nSample A File: a.txt\nSample B File: b.txt\n",
            "a.txt", a.toString(), "b.txt", b.toString());
        // The square root is sqrt(221934166.7) ≈ 14897.5, and 550 / 14897.5 ≈ 0.036919.
        assertTrue(out, out.contains("U  = 605550.0\nn1 = 1100\nn2 = 1100\nApprox. t = 0.036919057"));
    }

    private static final String SETS = "a | b\nb | c\nd\n";

    @Test
    public void singleElementUnion() throws Exception {
        run("Process: Single Element Union\nSets File: s.txt\nOutput File Name: o.txt\n", "s.txt", SETS);
        // Every listed set shares an element with each of the three input sets, so d, the only
        // element of the third set, is always present.
        assertEquals(lines("a | b | d", "b | d", "a | c | d", "b | c | d"), output("o.txt"));
    }

    @Test
    public void strictSingleElementUnionTakesOneElementFromEachSet() throws Exception {
        run("Process: Strict Single Element Union\nSets File: s.txt\nOutput File Name: o.txt\n", "s.txt", SETS);
        // Only b | d and a | c | d take a single element from each set. a | b | d takes both a and
        // b from the first set, and b | c | d takes both b and c from the second.
        assertEquals(lines("b | d", "a | c | d"), output("o.txt"));
    }

    @Test
    public void matrixConverter() throws Exception {
        run("Process: Matrix Converter\nInput File: m.txt\nOutput File Name: o.txt\n",
            "m.txt", "x | y | z\n1 | 0 | -2\n0 | 3.5 | 1\n");
        // Each row becomes a combination of the header variables: zero entries are left out, and a
        // coefficient of 1 is written as the bare name.
        assertEquals(lines("x + (-2.0) z", "(3.5) y + z"), output("o.txt"));
    }

    @Test
    public void linearCombConverter() throws Exception {
        run("Process: Linear Comb Converter\nInput File: l.txt\nOutput File Name: o.txt\n",
            "l.txt", "z + (2) x\n(-1) y + (5)\n");
        // The reverse conversion: the header is x, y, z, and the constant (5) of the second line
        // is not written.
        assertEquals(lines("x | y | z", "2.0 | 0.0 | 1.0", "0.0 | -1.0 | 0.0"), output("o.txt"));
    }

    @Test
    public void singleVectorConverter() throws Exception {
        run("Process: Single Vector Converter\nInput File Name File: n.txt\nData Headers: x | y\n"
            + "Output File Name: o.txt\n",
            "n.txt", "v1.txt\nv2.txt\n", "v1.txt", "x = 1\ny = 2.5\nz = 3\n", "v2.txt", "y = 7\nx = 0\n");
        // Only the columns named in Data Headers are taken. The z in v1.txt is ignored, and
        // v2.txt's values are placed by name, not by order.
        assertEquals(lines("x | y", "1 | 2.5", "0 | 7"), output("o.txt"));
    }

    @Test
    public void multipleVectorsConverter() throws Exception {
        run("Process: Multiple Vectors Converter\nInput File: m.txt\nOutput File Name File: n.txt\n",
            "m.txt", "x | y\n1 | 2.5\n0 | 7\n", "n.txt", "o1.txt\no2.txt\n");
        assertEquals(lines("x = 1", "y = 2.5"), output("o1.txt"));
        assertEquals(lines("x = 0", "y = 7"), output("o2.txt"));
    }

    /**
     * The polytope is 0 ≤ x ≤ 1, 0 ≤ y ≤ 2, 0.5 ≤ x + y ≤ 2.5 and -2 ≤ x - y ≤ 0.5; the start
     * point (0.5, 1) lies inside it.
     */
    private static final String POLYTOPE = "x = [0; 1]\ny = [0; 2]\nx + y = [0.5; 2.5]\nx + (-1) y = [-2; 0.5]\n";

    private static List<String> cdHar(long seed) throws Exception {
        run("Process: Cd Har\nParallel Hyperplanes File: h.txt\nInitial Point File: i.txt\nIterations: 30\n"
            + "Output File Name: o.txt\nSeed: " + seed + "\nPoints Per Point: 2\n",
            "h.txt", POLYTOPE, "i.txt", "x = 0.5\ny = 1\n");
        return output("o.txt");
    }

    @Test
    public void cdHarSamplesInsideThePolytopeRepeatably() throws Exception {
        List<String> points = cdHar(7);
        assertEquals("x | y", points.get(0));
        assertEquals(31, points.size());
        for (String p : points.subList(1, points.size())) {
            String[] v = p.split(" \\| ");
            double x = Double.parseDouble(v[0]), y = Double.parseDouble(v[1]);
            assertTrue(p, x >= 0 && x <= 1 && y >= 0 && y <= 2 && x + y >= 0.5 && x + y <= 2.5 && x - y <= 0.5);
        }
        // The same seed must give the same points, and a different seed must give different ones.
        assertEquals(points, cdHar(7));
        assertNotEquals(points, cdHar(8));
        // Every chord of this slab is shorter than the minimum, so no move is made.
        String out = run("Process: Cd Har\nParallel Hyperplanes File: h.txt\nInitial Point File: i.txt\n"
            + "Iterations: 3\nOutput File Name: o.txt\nMinimum Chord Length: 0.1\nMaximum Obstructed Moves: 9\n",
            "h.txt", "x = [0; 1]\ny = [0; 1]\n(10) x + (-10) y = [0; 0.5]\n", "i.txt", "x = 0.52\ny = 0.5\n");
        assertTrue(out, out.contains("Total Wasted Moves = 6"));
        // The walk never moves, so the start point is repeated for all three iterations.
        assertEquals(lines("x | y", "0.52 | 0.5", "0.52 | 0.5", "0.52 | 0.5"), output("o.txt"));
    }

    @Test
    public void jobsReportInputMistakes() throws Exception {
        String m = error("Process: Variable Participation\nExpression File: e.txt\nOutput File Name: e.txt\n",
            "e.txt", "x\n");
        // An output file that already exists stops the job; here it is the input file itself.
        assertTrue(m, m.endsWith("/e.txt' already exists."));
        m = error("Process: Unique Cycle Id\nInput File: c.txt\n", "c.txt", "a | b | a\na | b | c\n");
        assertTrue(m, m.contains("The list 'a | b | c' does not begin and end with the same node."));
        m = error("Process: Unique Cycle Id\nInput File: c.txt\n", "c.txt", "a\n");
        assertTrue(m, m.contains("The list 'a' does not contain enough nodes to be a legitimate cycle."));
        m = error("Process: Path Id\nEdge File: e.txt\n", "e.txt", "a -> b\nb -> c\na -> b\n");
        assertTrue(m, m.contains("The edge 'a -> b' appears more than once in the file 'e.txt'."));
        m = error("Process: Single Vector Converter\nInput File Name File: n.txt\nData Headers: x | z\n"
            + "Output File Name: o.txt\n", "n.txt", "v.txt\n", "v.txt", "x = 1\n");
        assertTrue(m, m.contains("The vector contained in the file 'v.txt' does not contain a value for the variable 'z'."));
        m = error("Process: Multiple Vectors Converter\nInput File: m.txt\nOutput File Name File: n.txt\n",
            "m.txt", "x\n1\n2\n", "n.txt", "o.txt\n");
        assertTrue(m, m.contains("The file 'n.txt' contains too few output file names."));
    }

    @Test
    public void cdHarReportsBadPolytopesAndStuckWalks() throws Exception {
        String p = "Process: Cd Har\nParallel Hyperplanes File: h.txt\nInitial Point File: i.txt\nIterations: 50\n"
            + "Output File Name: o.txt\nSeed: 3\n";
        // x = 2 lies outside [0; 1].
        String m = error(p, "h.txt", "x = [0; 1]\ny = [0; 2]\n", "i.txt", "x = 2\ny = 1\n");
        assertTrue(m, m.contains("The point in the file 'i.txt' does not lie within the polytope"));
        // A hyperplane whose two bounds are equal has zero width and is rejected.
        m = error(p, "h.txt", "x = [0; 1]\ny = [1; 1]\n", "i.txt", "x = 0.5\ny = 1\n");
        assertTrue(m, m.contains("The range of the bounds '[1.0; 1.0]' for the hyperplane 'y' equals zero."));
        // With a minimum chord length of 0.9, too many moves in this polytope are obstructed and
        // the walk gives up.
        m = error(p + "Minimum Chord Length: 0.9\n", "h.txt", POLYTOPE, "i.txt", "x = 0.5\ny = 1\n");
        assertTrue(m, m.contains("The maximum number of obstructed moves has been reached."));
        // Only x has bounds of its own, and x + y has no upper bound, so nothing caps y from
        // above.
        m = error(p, "h.txt", "x = [0; 1]\nx + y = [0; Infinity]\n", "i.txt", "x = 0.5\ny = 1\n");
        assertTrue(m, m.contains("The value of 'y' is unbounded."));
    }
}
