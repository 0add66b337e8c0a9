/*
 * Converts between OptSense values and the words "Maximize" and "Minimize", so that format output
 * can be read back by parse.
 */
package sbrt.shell.text.math;

import sbrt.kernel.math.optimization.OptSense;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.SimpleFormat;

/**
 * The {@code SenseFormat} represents a format for {@code OptSense}.
 *
 */
public final class SenseFormat implements SimpleFormat<OptSense> {

    private static final String max = "Maximize";
    private static final String min = "Minimize";

    public SenseFormat() {
    }

    public String format(OptSense obj) {
        if (obj == OptSense.MAX) {
            return max;
        } else if (obj == OptSense.MIN) {
            return min;
        } else {
            // Any other value, including null, ends here, because only MAX and MIN are matched by
            // identity.
            throw new IllegalArgumentException("Not an optimization sense: " + obj);
        }
    }

    public OptSense parse(String source) {
        String trimmed = source.trim();
        // Comparison ignores case and surrounding whitespace, so " maximize " yields MAX.
        if (trimmed.equalsIgnoreCase(max)) {
            return OptSense.MAX;
        } else if (trimmed.equalsIgnoreCase(min)) {
            return OptSense.MIN;
        } else {
            // The message quotes the untrimmed source as given.
            String s = new StringBuilder("The string '")
                    .append(source)
                    .append("' is not parsable as an optimization sense.")
                    .toString();
            throw new FormatException(s);
        }
    }
}
