package sbrt.shell.text.chem;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import sbrt.kernel.fba.RevRxn;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.SimpleFormat;
import sbrt.shell.text.math.LinearCombFormatV1;

/**
 * The version 1 format for reversible reactions.
 *
 * <p>Formatting requirements:
 * <ol><li>The reactants portion of reaction must obey the same formatting rules
 * as a stoichiometric sequence. Coefficients must be positive.
 * <li>The reactants and products must be separated by {@link #ARROW}.
 * <li>The set of chemical species in the reactants of a reaction may not
 * intersect the set of chemical species in the products.
 * </ol>
 *
 * @see RevRxn
 * @see LinearCombFormatV1
 */
public final class RevRxnFormatV1 implements SimpleFormat<RevRxn>
{
    /**
     * The string separating the reactants and products of a reaction.
     */
    public static final String ARROW = "<==>";

    // The regular expression used to split a reaction into its parts.
    private static final Pattern ARROW_PATTERN = Pattern.compile("\\s*" + ARROW + "\\s*");

    // Format for chemical species.
    private final ChemSpeciesFormatV1 speciesFormat;

    // Format for stoichiometric expressions.
    private final LinearCombFormatV1<String> linearFormat;

    /**
     * Creates a new RevRxnFormatV1.
     */
    public RevRxnFormatV1()
    {
        // The species format is handed to the linear combination format, so getChemSpeciesFormat
        // returns the same object that checks species names during parse.
        speciesFormat = new ChemSpeciesFormatV1();
        linearFormat  = new LinearCombFormatV1<String>(speciesFormat);
    }

    /**
     * Returns the format for the chemical species.
     *
     * @return the format for the chemical species.
     */
    public ChemSpeciesFormatV1 getChemSpeciesFormat()
    {
        return speciesFormat;
    }

    /**
     * Returns the format for the stoichiometric expressions.
     *
     * @return the format for the stoichiometric expressions.
     */
    public LinearCombFormatV1<String> getLinearCombFormat()
    {
        return linearFormat;
    }

    /**
     * Converts a reversible reaction into a string, using this format.
     *
     * <p>Usage:
     * <blockquote><pre>
     * final RevRxnFormatV1 f = new RevRxnFormatV1();
     * final RevRxn testRxn = ...;
     * final String formattedRxn = f.format(testRxn);
     * </pre></blockquote>
     */
    public String format(final RevRxn rxn)
    {
        // 100 is only the starting capacity. Longer reactions grow the buffer.
        final StringBuilder s = new StringBuilder(100);
        final LinearComb<String> reactants = rxn.getReactants();
        final LinearComb<String> products  = rxn.getProducts();
        s.append(linearFormat.format(reactants));
        // Exactly one space is written on each side of the arrow. Parse accepts any amount of
        // whitespace there.
        s.append(' ');
        s.append(ARROW);
        s.append(' ');
        s.append(linearFormat.format(products));
        return s.toString();
    }

    /**
     * Converts a string into a reversible reaction, using this format.
     *
     * <p>Usage:
     * <blockquote><pre>
     * final RevRxnFormatV1 f = new RevRxnFormatV1();
     * final String testStr = ...;
     * final RevRxn rxn = f.parse(testStr);
     * </pre></blockquote>
     *
     * @throws FormatException if the string is invalid.
     */
    public RevRxn parse(final String reaction)
    {
        final String trimmedReaction = reaction.trim();
        // This is tested before splitting so a missing arrow gets its own message. Without it,
        // split would return one part and the error would report missing products instead.
        if (!trimmedReaction.contains(ARROW))
        {
            final String s = "The reaction '" + trimmedReaction
                           + "' does not contain the arrow '" + ARROW + "'.";
            throw new FormatException(s);
        }
        // ARROW goes into the regex unquoted, so it must hold no regex metacharacters. Example: "A
        // <==> B" gives ["A", "B"], while "A <==> B <==> C" gives three parts. A leading arrow
        // leaves an empty first part, which is passed on to the reactant parse.
        final String[] parts = ARROW_PATTERN.split(trimmedReaction, -1);
        if (parts.length > 2)
        {
            final String s = "The reaction '" + trimmedReaction
                           + "' contains more than one arrow.";
            throw new FormatException(s);
        }
        // A trailing empty part is kept by split, so an empty second part means nothing follows the
        // arrow.
        if (parts[1].isEmpty())
        {
            final String s = "The reaction '" + trimmedReaction + "' does not contain products.";
            throw new FormatException(s);
        }
        // Both sides are parsed before any check, so a syntax error on either side is reported
        // ahead of coefficient or overlap errors.
        final LinearComb<String> reactants = linearFormat.parse(parts[0]);
        final LinearComb<String> products  = linearFormat.parse(parts[1]);
        checkLinComb(parts[0], reactants);
        checkLinComb(parts[1], products);
        // This runs last because it needs both parsed sides. It catches sides that parsed to no
        // species at all.
        checkBothSides(trimmedReaction, reactants, products);
        return new RevRxn(reactants, products);
    }

    // Checks that a stoichiometric expression is valid for a reactant or
    // product of a reversible reaction. The coefficients must be finite and
    // positive.
    private static void checkLinComb(final String expression, final LinearComb<String> expr)
    {
        for (final LinearComb.Term<String> t : expr)
        {
            // NaN fails every comparison, so it slips past "<= 0" and needs its own test.
            // +Infinity also passes that test. Zero, negatives and -Infinity are caught by the
            // first test.
            if (t.getCoefficient() <= 0 || Double.isInfinite(t.getCoefficient())
                                        || Double.isNaN(t.getCoefficient()))
            {
                final String s = "The coefficient '" + t.getCoefficient() + "' is invalid.";
                throw new FormatException(s);
            }
        }
        // A nonzero constant means a number stands without a species. Util.isZero decides what
        // counts as zero.
        if (!Util.isZero(expr.getConstant()))
        {
            final String s = "The stoichiometric expression '" + expression
                           + "' contains a coefficient with no corresponding "
                           + "chemical species.";
            throw new FormatException(s);
        }
    }

    // Checks that a reaction's reactants and products are valid. There is a
    // problem if both sides of a reaction contain the same chemical species.
    private static void checkBothSides(final String reaction, final LinearComb<String> reactants,
                                       final LinearComb<String> products)
    {
        final Set<String> rVars = reactants.getVariables();
        final Set<String> pVars = products.getVariables();
        // A side with no species is rejected even if its text parsed.
        if (rVars.isEmpty())
        {
            final String s = "The reaction '" + reaction + "' does not contain reactants.";
            throw new FormatException(s);
        }
        if (pVars.isEmpty())
        {
            final String s = "The reaction '" + reaction + "' does not contain products.";
            throw new FormatException(s);
        }
        // A species such as A that appears on both sides rejects the whole reaction, even though
        // it is reversible.
        if (!Collections.disjoint(rVars, pVars))
        {
            final String s = "The reactants and products in '" + reaction
                           + "' have at least one chemical species in common.";
            throw new FormatException(s);
        }
    }
}
