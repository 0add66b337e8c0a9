/*
 * Tests the text formats directly, without running a process. The linear-combination and interval
 * parsers are checked on good input and on each malformed form, which must raise a FormatException
 * with a specific message. columns writes a temporary file and opens it through ComiFile as a ' |
 * ' column file with required headers. Each test then forces the header or a row to be read.
 */
package sbrt.shell.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.Interval;
import sbrt.shell.io.ComiFile;
import sbrt.shell.io.FileFormat;
import sbrt.shell.text.math.IntervalFormatV1;
import sbrt.shell.text.math.LinearCombFormatV1;

/** The line formats the general jobs read: linear combinations, intervals, column maps. */
public class ParsingRulesTest {

    private interface Parse { void run(); }

    /**
     * Passes only if p throws a FormatException whose message contains expected. If p succeeds,
     * fail raises an AssertionError, which is not caught here.
     */
    private static void fails(String expected, Parse p) {
        try {
            p.run();
            fail(expected);
        } catch (FormatException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }

    @Test
    public void linearCombinations() {
        LinearCombFormatV1<String> f = LinearCombFormatV1.getBasic();
        // Spaces around the text are ignored. A term without a coefficient gets 1, and a bare
        // parenthesized number is the constant.
        assertEquals(HashLinearComb.<String>singleTerm("x", 2).add(HashLinearComb.singleTerm("y")).add(-3),
            f.parse(" (2) x + y + (-3) "));
        // Each case breaks one rule: two constants, a repeated variable, three tokens in a term,
        // an unparenthesized coefficient, an unclosed parenthesis and an infinite coefficient.
        fails("contains more than one constant", () -> f.parse("x + (1) + (2)"));
        fails("The variable 'x' occurs more than once", () -> f.parse("x + (2) x"));
        fails("contains too many parts", () -> f.parse("(2) x y"));
        fails("'200' is not enclosed in parentheses", () -> f.parse("200 x"));
        fails("'(2' contains too few characters", () -> f.parse("x + (2 y"));
        fails("The coefficient 'Infinity' is invalid", () -> f.parse("(Infinity) x"));
    }

    @Test
    public void intervals() {
        IntervalFormatV1 f = new IntervalFormatV1();
        // An infinite bound uses a round bracket, and format writes finite bounds as doubles.
        Interval i = f.parse("(-Infinity; 2]");
        assertEquals(Double.NEGATIVE_INFINITY, i.getLower(), 0);
        assertEquals(2, i.getUpper(), 0);
        assertEquals("(-Infinity; 2.0]", f.format(i));
        fails("The character ';' is missing", () -> f.parse("[1, 2]"));
        fails("appears more than once", () -> f.parse("[1; 2; 3]"));
        fails("missing a left-hand bracket", () -> f.parse("1; 2]"));
        fails("missing a right-hand bracket", () -> f.parse("[1; 2"));
        fails("has contradictory bounds", () -> f.parse("[3; 2]"));
        // Two equal infinite bounds are rejected, and so is a NaN bound.
        fails("is invalid", () -> f.parse("[Infinity; Infinity]"));
        fails("The value 'NaN'", () -> f.parse("[NaN; 1]"));
    }

    private static ComiFile<String, Double> columns(String content, String... required) {
        try {
            // The file is created in the system temporary directory and passed by its full path,
            // so WorkingDirectory is not involved.
            File file = File.createTempFile("columns", ".txt");
            Files.write(file.toPath(), content.getBytes());
            MapFormat<String, Double> f = new EqualsMapFormatV1<String, Double>(new NonEmptyStringFormat(),
                new DoubleFormatV1());
            // required lists the keys the header line must contain.
            return new ComiFile<String, Double>(file.getPath(), FileFormat.TEXT, Set.of(required), f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void columnMapHeaders() {
        // The row keeps the header's order, b then a.
        Map<String, Double> row = columns("b | a\n1 | 2\n", "a").iterator().next();
        assertEquals("{b=1.0, a=2.0}", row.toString());
        // The message names the file, which ends in .txt, and then the duplicate header. getKeys
        // is enough to trigger reading the header.
        fails(".txt'. 'a' appears more than once in 'a | a'.", () -> columns("a | a\n1 | 2\n").getKeys());
        fails("does not contain an entry for 'c'", () -> columns("a | b\n1 | 2\n", "c").getKeys());
        fails("appears to be empty", () -> columns("").getKeys());
        // Only reading a row finds that it has fewer values than the header has keys.
        fails("There are 2 keys in 'a | b' but there are 1 values in '1.0'",
            () -> columns("a | b\n1\n").iterator().next());
    }
}
