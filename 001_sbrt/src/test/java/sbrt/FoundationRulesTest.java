/*
 * Checks two base rules. The double format refuses an infinite value with a message about
 * finiteness, and linear combinations compare and hash by their terms and constant, not by the
 * order in which terms were added.
 */
package sbrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;
import sbrt.shell.text.DoubleFormatV2;
import sbrt.shell.text.FormatException;

public class FoundationRulesTest {

    @Test
    public void doubleFormats() {
        try {
            new DoubleFormatV2().parsePrimitive("Infinity");
            fail();
        } catch (FormatException e) {
            assertTrue(e.getMessage().contains("finite"));
        }
    }

    @Test
    public void linearCombinationsAreEqualByValue() {
        // Both a and b are 2x + y + 3, built in opposite orders.
        LinearComb<String> a = HashLinearComb.<String>singleTerm("x", 2).add(HashLinearComb.singleTerm("y")).add(3);
        LinearComb<String> b = HashLinearComb.<String>singleTerm("y").add(HashLinearComb.singleTerm("x", 2)).add(3);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, b.add(1));
        // Same variables and constant, but x has coefficient 3 instead of 2, so the two must
        // differ.
        assertNotEquals(a, HashLinearComb.<String>singleTerm("y").add(HashLinearComb.singleTerm("x", 3)).add(3));
        assertEquals(HashLinearComb.singleTerm("x"), new HashLinearComb<String>(
            Arrays.asList(new HashLinearComb.Term<String>("x")), 0, 0));
    }
}
