/*
 * Runs the two SBML reader processes end to end and compares the data files they write, line by
 * line. Each run writes a small SBML model and a process file into a fresh temporary folder and
 * runs the process there. The helpers build reaction, species-reference and kinetic-law elements
 * as strings. run returns a fatal error's message instead of throwing, so the error test matches
 * message text. openFiles then shows whether the readers left any file in that folder open.
 */
package sbrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sbrt.kernel.utilities.And;
import sbrt.kernel.utilities.Or;
import sbrt.shell.WorkingDirectory;
import sbrt.shell.text.fba.BiggBracketParserV1;

public class SbmlReaderTest {

    /**
     * Each notes entry below opens with this paragraph tag and closes it by hand.
     */
    private static final String P = "<html:p xmlns:html=\"http://www.w3.org/1999/xhtml\">";

    /** A reaction element; rev null leaves out the 'reversible' attribute. */
    private static String rxn(String id, String rev, String notes, String reactants, String products,
            String law) {
        return "<reaction id=\"" + id + "\"" + (rev == null ? "" : " reversible=\"" + rev + "\"") + ">"
            + "<notes>" + notes + "</notes>\n<listOfReactants>" + reactants + "</listOfReactants>\n"
            + "<listOfProducts>" + products + "</listOfProducts>" + law + "</reaction>\n";
    }

    private static String sp(String species, String stoich) {
        return "<speciesReference species=\"" + species + "\" stoichiometry=\"" + stoich + "\"/>\n";
    }

    /**
     * These are the three parameter ids the Palsson reader looks for; leaving one out gives the
     * LOWER_BOUND error checked in the last test.
     */
    private static String law(String lower, String upper, String flux) {
        return "<kineticLaw><listOfParameters>\n<parameter id=\"LOWER_BOUND\" value=\"" + lower + "\"/>\n"
            + "<parameter id=\"UPPER_BOUND\" value=\"" + upper + "\"/>\n<parameter id=\"FLUX_VALUE\" value=\""
            + flux + "\"/>\n</listOfParameters></kineticLaw>";
    }

    /**
     * Set by each run and read by data and openFiles, so those helpers always refer to the most
     * recent job's folder.
     */
    private static File dir;

    /** Runs the process on the SBML file made of the reactions; returns null or the error message. */
    private static String run(String process, String reactions, String... keys) throws Exception {
        dir = Files.createTempDirectory("sbml").toFile();
        Files.write(new File(dir, "m.xml").toPath(), Arrays.asList("<?xml version=\"1.0\"?>",
            "<sbml><model><listOfReactions>", reactions, "</listOfReactions></model></sbml>"));
        List<String> lines = new ArrayList<>(Arrays.asList("Process: " + process, "SBML Input File: m.xml"));
        lines.addAll(Arrays.asList(keys));
        Files.write(new File(dir, "p.txt").toPath(), lines);
        // p.txt and m.xml are given as bare names, so the working directory must point at the new
        // folder before the run.
        WorkingDirectory.set(dir);
        try {
            new ProcessRunner().run("p.txt", new PrintWriter(new StringWriter(), true));
        } catch (FatalException e) {
            // Backslash-newline pairs are removed and any other newline becomes a space, so a
            // message wrapped over several lines can be matched as one sentence.
            return e.getMessage().replace("\\\n", "").replace("\n", " ");
        }
        return null;
    }

    private static List<String> data(String name) throws Exception {
        List<String> out = new ArrayList<>();
        // Blank lines and lines starting with # are skipped, so header comments in the output
        // don't affect the comparison.
        for (String l : Files.readAllLines(new File(dir, name).toPath()))
            if (!l.isEmpty() && !l.startsWith("#"))
                out.add(l);
        return out;
    }

    /** The files in the job's folder that this process still holds open. */
    private static List<String> openFiles() throws Exception {
        List<String> open = new ArrayList<>();
        // Reads this process's open descriptors under /proc, a Linux facility; each entry is a
        // symbolic link to the file it has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String target = Files.readSymbolicLink(fd.toPath()).toString();
                // Only files inside the job's folder count, so descriptors held by the JVM and the
                // test runner are ignored.
                if (target.startsWith(dir.getCanonicalPath()))
                    open.add(target);
            } catch (java.io.IOException e) {
                // The descriptor closed while the folder was read.
            }
        }
        return open;
    }

    @Test
    public void biggReaderWritesReactionsAndGeneRules() throws Exception {
        String rs = rxn("R1", "true", P + "GENE ASSOCIATION: (b1 and b2) or b3</html:p>",
                sp("A", "2") + sp("atp", "1"), sp("B", "1.5"), "")
            + rxn("R2", "false", P + "GENE ASSOCIATION: </html:p>", sp("B", "1"), sp("C", "3"), "");
        assertEquals(null, run("Bigg Sbml Reader", rs, "Reaction File Name: r.txt", "Gene File Name: g.txt"));
        // R1 is reversible and gets <==>, R2 is not and gets -->. A coefficient of 1 is left out
        // (atp, B), and other coefficients are printed as doubles, such as (2.0).
        assertEquals(Arrays.asList("R1 = (2.0) A + atp <==> (1.5) B", "R2 = B --> (3.0) C"), data("r.txt"));
        // 'and' becomes &, 'or' becomes |, the brackets are dropped, and an empty association is
        // written as Not_Provided.
        assertEquals(Arrays.asList("R1 = b1 & b2 | b3", "R2 = Not_Provided"), data("g.txt"));
        // An empty list means the reader has closed the SBML file and every output file it wrote.
        assertEquals(Arrays.asList(), openFiles());
    }

    @Test
    public void palssonReaderWritesAllFiles() throws Exception {
        String rs = rxn("R1", "true", P + "GENE_ASSOCIATION: g1 or g2</html:p>" + P
                + "PROTEIN_ASSOCIATION: (p1 and p2)</html:p>", sp("A", "1"), sp("B", "2"), law("-5", "1000", "2.5"))
            + rxn("R2", "false", "", sp("B", "4"), sp("C", "1"), law("0", "10", "0"));
        assertEquals(null, run("Palsson Sbml Reader", rs, "Reaction File Name: r.txt", "Gene File Name: g.txt",
            "Protein File Name: pr.txt", "Flux Vector File Name: v.txt", "Flux Bounds File Name: b.txt"));
        assertEquals(Arrays.asList("R1 = A <==> (2.0) B", "R2 = (4.0) B --> C"), data("r.txt"));
        assertEquals(Arrays.asList("R1 = g1 | g2", "R2 = Not_Provided"), data("g.txt"));
        assertEquals(Arrays.asList("R1 = p1 & p2", "R2 = Not_Provided"), data("pr.txt"));
        // The flux file takes each FLUX_VALUE; the bounds file writes LOWER_BOUND and UPPER_BOUND
        // as an interval.
        assertEquals(Arrays.asList("R1 = 2.5", "R2 = 0.0"), data("v.txt"));
        assertEquals(Arrays.asList("R1 = [-5.0; 1000.0]", "R2 = [0.0; 10.0]"), data("b.txt"));
        assertEquals(Arrays.asList(), openFiles());
    }

    @Test
    public void geneRulesSplitOnOrThenAndWithBracketsBlanked() {
        // The outer or splits first into three groups. The c repeated inside the second group
        // appears only once, leaving c and d.
        Or<And<String>> rules = new BiggBracketParserV1().parse("((a and b) or (c and (d and c)))or(e)");
        assertEquals(new Or<>(Arrays.asList(new And<>(Arrays.asList("a", "b")),
            new And<>(Arrays.asList("c", "d")), new And<>(Arrays.asList("e")))), rules);
    }

    @Test
    public void missingDataEndsInTheProgramsMessage() throws Exception {
        String m = run("Bigg Sbml Reader", rxn("R1", null, "", sp("A", "1"), sp("B", "1"), ""),
            "Reaction File Name: r.txt");
        assertTrue(m, m.contains("parsing the SBML file. A 'reaction' node does not contain a 'reversible' attribute."));
        // This speciesReference has no stoichiometry attribute.
        m = run("Bigg Sbml Reader", rxn("R1", "true", "", "<speciesReference species=\"A\"/>", sp("B", "1"), ""),
            "Reaction File Name: r.txt");
        assertTrue(m, m.contains("does not contain a 'stoichiometry' attribute."));
        m = run("Palsson Sbml Reader", rxn("R1", "true", "", sp("A", "1"), sp("B", "1"),
            "<kineticLaw><listOfParameters/></kineticLaw>"), "Flux Bounds File Name: b.txt");
        assertTrue(m, m.contains("does not contain the id 'LOWER_BOUND'."));
        // A lower bound of 2 above an upper bound of 1 is rejected.
        m = run("Palsson Sbml Reader", rxn("R1", "true", "", sp("A", "1"), sp("B", "1"), law("2", "1", "0")),
            "Flux Bounds File Name: b.txt");
        assertTrue(m, m.contains("The lower bound '2.0' is greater than the upper bound '1.0'."));
    }
}
