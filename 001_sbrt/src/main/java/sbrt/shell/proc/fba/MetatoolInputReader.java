package sbrt.shell.proc.fba;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sbrt.kernel.fba.ChemRxn;
import sbrt.kernel.fba.IrrevRxn;
import sbrt.kernel.fba.RevRxn;
import sbrt.kernel.math.LinearComb;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.WhitespaceListFormat;
import sbrt.shell.text.math.LinearCombFormatV2;

/**
 * Reads data from a file following the Metatool input format.
 * For each section, a list of string names are generated.
 * For the catalytic reaction section, ChemRxn objects are created for each corresponding
 * reaction.
 */
public class MetatoolInputReader {

    // key words for the various sections
    public static final String ENZREV = "-ENZREV";
    /**
     * Keyword lines are matched with equals, indexOf and lastIndexOf, so a keyword must be the
     * whole line with no surrounding whitespace.
     */
    public static final String ENZIRREV = "-ENZIRREV";
    public static final String METINT = "-METINT";
    public static final String METEXT = "-METEXT";
    public static final String CAT = "-CAT";

    // Order of the keywords in the file
    private static final String[] KEYWORDS =
            {ENZREV, ENZIRREV, METINT, METEXT, CAT};

    // Used to parse lists from the file
    private static final WhitespaceListFormat<String> listFormat = WhitespaceListFormat.getBasic();

    // Used to parse reactions
    private static final LinearCombFormatV2<String> linCombFormat = LinearCombFormatV2.getBasic();

    // Cannot make instances of this class; no one is allowed to inherit from this class either
    private MetatoolInputReader() {}

    /**
     * Parses the specified lines of a metatool file, which should be ordered as follows:
     * [Reversible enzymes (list);
     * Irreversible enzymes (list); internal metabolites (list); external metabolites (list);
     * reactions (list)]
     * Each section starts with its keyword on its own line.
     * Lists are in a single line and separated by whitespace.
     * Reactions are structured as follows: [rxn name] : [stoichiometric expr] = [stoichiometric expr].
     */
    public static Results parse(List<String> fileLines) {

        // Make sure the keywords appear in the file only once and in the correct order
        checkKeywords(fileLines);

        // These will be filled from the various sections
        List<String> enzRev = new ArrayList<String>();
        List<String> enzIrrev = new ArrayList<String>();
        List<String> metInt = new ArrayList<String>();
        List<String> metExt = new ArrayList<String>();
        // LinkedHashMap keeps reactions in the order they appear in the file, and the copy in
        // getCat keeps that order.
        Map<String, ChemRxn> cat = new LinkedHashMap<String, ChemRxn>();

        // Find the reversible enzymes section and parse it
        int i = 0;
        // Parsing starts at line 0, so -ENZREV must be the first line. Anything before it fails as
        // a misplaced keyword even though checkKeywords passed.
        i = parseList(i, fileLines, ENZREV, ENZIRREV, enzRev);

        // Find the irreversible enzymes section and parse it
        i = parseList(i, fileLines, ENZIRREV, METINT, enzIrrev);

        // Find the internal metabolites section and parse it
        i = parseList(i, fileLines, METINT, METEXT, metInt);

        // Find the external metabolites section and parse it
        i = parseList(i, fileLines, METEXT, CAT, metExt);

        // Find the reaction section and parse it
        parseCat(i, fileLines, enzRev, enzIrrev, cat);

        // The lists are handed over without copying. Only the getters copy them.
        return new Results(enzRev, enzIrrev, metInt, metExt, cat);
    }

    // Returns true if the line at the specified index exists and
    // equals the keyword
    private static boolean is(List<String> lines, int index, String keyword) {
        // An out-of-range index counts as "not this keyword" instead of throwing.
        if (!validIndex(index, lines)) {
            return false;
        }
        return keyword.equals(lines.get(index));
    }

    // Checks if all the keywords appear in the correct order and
    // exist exactly once
    private static void checkKeywords(List<String> lines) {
        // Make sure the keywords appear in the file only once
        int[] keywordIndices = new int[KEYWORDS.length];
        for (int i = 0; i < KEYWORDS.length; i++) {
            // The whole list is searched, so a keyword is found anywhere in the file, including
            // inside the -CAT section.
            keywordIndices[i] = lines.indexOf(KEYWORDS[i]);
            // Check for missing keywords
            if (keywordIndices[i] < 0) {
                // error always throws, so a missing keyword stops the loop before lastIndexOf is
                // compared with -1.
                missingKeyword(KEYWORDS[i]);
            }
            // Check for repeated keywords
            if (keywordIndices[i] != lines.lastIndexOf(KEYWORDS[i])) {
                duplicateKeyword(KEYWORDS[i]);
            }
        }
        // Check for out-of-order keywords
        int largestIndex = -1;
        // Indices must strictly increase in KEYWORDS order. For example, {0, 2, 4, 6, 8} passes,
        // while {0, 4, 2, ...} fails at 2 and reports lines 2 and 4.
        for (int index : keywordIndices) {
            if (index > largestIndex) {
                largestIndex = index;
            }
            else {
                // Both indices are valid here because any missing keyword has already thrown.
                outOfOrder(lines.get(index), lines.get(largestIndex));
            }
        }
    }

    // Returns true if the int is a legal index into the list
    private static boolean validIndex(int index, List<String> lines) {
        if ((index < lines.size()) && (index >= 0)) {
            return true;
        }
        return false;
    }

    // Start from the specified line index and fill the specified
    // list from the single line after the keyword, unless that line is the
    // next keyword or there are no more lines.  Returns the next line index to be processed.
    // Precondition:  currentKeyword must exist in the specified file lines at
    //                the beginning index (i.e., this has been validated)
    private static int parseList(int startIndex, List<String> fileLines,
                                 String currentKeyword, String nextKeyword,
                                 List<String> list) {
        int index = startIndex;

        // Make sure the line index is in the correct location
        if (!is(fileLines, index, currentKeyword)) {
            misplacedKeyword(currentKeyword);
        }

        // Move to the next line and break if the list is empty
        index++;
        // Only a keyword on the last line reaches this. checkKeywords guarantees that every
        // keyword before -CAT has a later keyword after it.
        if (!validIndex(index, fileLines)) {
            return index;
        }
        // An empty section is the next keyword directly after this one. The index returned points
        // at it.
        if (is(fileLines, index, nextKeyword)) {
            return index;
        }

        // Parse the line and add each word to the list
        List<String> entries = listFormat.parse(fileLines.get(index));
        // A section holds at most one data line. A second line stands where the next keyword is
        // expected and fails as misplaced.
        list.addAll(entries);

        // Move to the next line
        index++;
        // For example, -ENZREV at 0 with data at 1 returns 2, and -ENZIRREV must be there.
        return index;
    }

    // Parses the reaction section, make sure each reaction has a reversible enzyme
    // or an irreversible enzyme.  Detects duplicate reactions by their names.
    private static void parseCat(int startIndex, List<String> lines,
                                 List<String> enzRev, List<String> enzIrrev, Map<String, ChemRxn> cat) {
        int index = startIndex;

        // Make sure the region is in the correct location
        if (!is(lines, index, CAT)) {
            misplacedKeyword(CAT);
        }

        // Move to the next line and break if no data
        index++;
        // -CAT on the last line leaves the reaction map empty.
        if (!validIndex(index, lines)) {
            return;
        }

        // Iterate over all the remaining lines
        Iterator<String> i = lines.listIterator(index);
        // Every line after -CAT is read as a reaction. A blank line splits into a single part and
        // is rejected as badly formatted.
        while (i.hasNext()) {
            String line = i.next();

            // Parse the reaction
            parseRxn(line, enzRev, enzIrrev, cat);
        }
    }

    // Parses the line and makes sure it is an irrev/rev enzyme reaction.  Then adds
    // the reaction under its name to the specified map.
    private static void parseRxn(String line, List<String> enzRev, List<String> enzIrrev,
                                 Map<String, ChemRxn> rxns) {

        // Find the reaction name
        String[] parts = line.split("\\s+:\\s+");
        // The colon needs whitespace on both sides, so "R1:A = B" is rejected. A second " : "
        // gives three parts and is also rejected.
        if (parts.length != 2) {
            badRxn(line);
        }
        // The name keeps any leading whitespace from the line. That makes it differ from the
        // listed names, so it fails as an unlisted name.
        String rxnName = parts[0];

        // Find the reactants and products
        parts = parts[1].split("\\s+=\\s+");
        // The right side must hold exactly one " = " with whitespace on both sides.
        if (parts.length != 2) {
            badRxn(line);
        }
        LinearComb<String> reactants = linCombFormat.parse(parts[0]);
        LinearComb<String> products = linCombFormat.parse(parts[1]);

        // Find the type of reaction and create an object
        ChemRxn rxn = null;
        // A name listed under both sections is treated as reversible because -ENZREV is checked
        // first.
        if (enzRev.contains(rxnName)) {
            rxn = new RevRxn(reactants, products);
        }
        else if (enzIrrev.contains(rxnName)) {
            rxn = new IrrevRxn(reactants, products);
        }
        else {
            // badRxnName throws, so rxn is never null when it is put into the map.
            badRxnName(rxnName);
        }

        // Try to add the reaction object to the map
        if (rxns.put(rxnName, rxn) != null) {
            // The reaction name appeared twice in the reaction section
            duplicateRxnName(rxnName);
        }
    }

    // Duplicate keyword error
    private static void duplicateKeyword(String keyword) {
        error("The keyword '" + keyword + "' appears more than once.");
    }

    // Missing keyword error
    private static void missingKeyword(String keyword) {
        error("The keyword '" + keyword + "' is not present.");
    }

    // Out of order keyword error
    private static void outOfOrder(String keyword1, String keyword2) {
        error("The keywords '" + keyword1 + "' and '" + keyword2 +
                "' are out of order.");
    }

    // Misplaced keyword error
    private static void misplacedKeyword(String keyword) {
        error("The keyword '" + keyword + "' is not in its expected location.");
    }

    // Duplicate reaction name error
    private static void duplicateRxnName(String name) {
        error("The reaction name '" + name + "' occurs more than once in the '"
                + CAT + "' section.");
    }

    // Bad reaction name error
    private static void badRxnName(String name) {
        error("The reaction name '" + name + "' in the '" + CAT + "' section is not "
                + "listed under '" + ENZREV + "' or '" + ENZIRREV + "'.");
    }

    // Bad reaction line error
    private static void badRxn(String line) {
        error("The reaction '" + line + "' is improperly formatted.");
    }

    // Throws an error
    private static void error(String msg) {
        // Every error helper ends here. Callers carry on past a check only if that check passed.
        throw new FormatException(msg);
    }

    /**
     * Houses the results from parsing a metatool input file.
     */
    public static class Results {

        // Store the results
        private final List<String> enzRev;
        private final List<String> enzIrrev;
        private final List<String> metInt;
        private final List<String> metExt;
        private final Map<String, ChemRxn> cat;

        // Only MetatoolInputReader can create instances of this class
        private Results(List<String> enzRev, List<String> enzIrrev,
                        List<String> metInt, List<String> metExt,
                        Map<String, ChemRxn> cat) {
            // The parse-local lists are stored as they are. parse keeps no other reference to
            // them.
            this.enzRev = enzRev;
            this.enzIrrev = enzIrrev;
            this.metInt = metInt;
            this.metExt = metExt;
            this.cat = cat;
        }

        /** Returns the list of reversible reactions. */
        public List<String> getEnzRev() {
            // Defensive copy
            return new ArrayList<String>(enzRev);
        }

        /** Returns the list of irreversible reactions. */
        public List<String> getEnzIrrev() {
            // The lists and the map are copied, but the ChemRxn objects in getCat are shared with
            // this instance.
            return new ArrayList<String>(enzIrrev);
        }

        /** Returns the list of internal metabolites. */
        public List<String> getMetInt() {
            return new ArrayList<String>(metInt);
        }

        /** Returns the list of external metabolites. */
        public List<String> getMetExt() {
            return new ArrayList<String>(metExt);
        }

        /** Returns the map of reaction names to reactions. */
        public Map<String, ChemRxn> getCat() {
            // Defensive copy
            return new LinkedHashMap<String, ChemRxn>(cat);
        }
    }

    /**
     * Expects the input file path as the first argument. Format errors surface as FormatException.
     */
    public static void main(String[] args) {
        // Test driver
        InputFile<String> file = TextInputFile.getBasic(args[0]);
        List<String> lines = new ArrayList<String>();
        for (String line : file) {
            lines.add(line);
        }
        file.close();

        Results results = parse(lines);
        System.out.println(results.getEnzRev());
        System.out.println(results.getEnzIrrev());
        System.out.println(results.getMetInt());
        System.out.println(results.getMetExt());
        System.out.println(results.getCat());
    }
}
