package sbrt.shell.proc.fba;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.And;
import sbrt.kernel.utilities.Or;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.io.XmlFileFactory;
import sbrt.shell.text.BoolRelFormatV1;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.EqualsMapEntryFormatV1;
import sbrt.shell.text.fba.BiggRxnNodeParser;
import sbrt.shell.text.math.IntervalFormatV1;
import sbrt.shell.text.math.LinearCombFormatV1;

/**
 * Produces text files for reactions, genes, flux bounds, and fluxes from an XML file written
 * in SBML using the BiGG schema.
 */
public class BiggSbmlReader {

    /**
     * The arrow separates reactants from products, and which one is written depends only on the
     * node's reversibility flag.
     */
    private final String forwardArrow, reversibleArrow;
    private final LinearCombFormatV1<String> linFormat;
    private final EqualsMapEntryFormatV1<String, String> entryFormat;
    private final BiggRxnNodeParser nodeParser;
    private final BoolRelFormatV1<String> boolFormat;
    private final DoubleFormatV1 numberFormat;
    private final IntervalFormatV1 intervalFormat;

    /** The SBML document from which data is read. */
    private final Document sbmlFile;

    /**
     * The document is loaded once here, and every write method rescans it, so the four output
     * files list reactions in the same order.
     */
    public BiggSbmlReader(String sbmlFileName) {
        this.sbmlFile = XmlFileFactory.getDOM(sbmlFileName);
        this.forwardArrow = "-->";
        this.reversibleArrow = "<==>";

        this.linFormat = LinearCombFormatV1.getBasic();
        this.entryFormat = EqualsMapEntryFormatV1.getBasic();
        this.boolFormat = BoolRelFormatV1.getBasic();
        this.nodeParser = new BiggRxnNodeParser();
        this.numberFormat = new DoubleFormatV1();
        this.intervalFormat = new IntervalFormatV1();
    }

    /**
     * Populates the specified output file with reactions,
     * each on their own line and in the form: "rxnID = reactants <==>/--> products".
     */
    public void writeRxns(String rxnFileName) {
        OutputFile<String> file = TextOutputFile.getBasic(rxnFileName);
        try {
            // Loop over all reaction nodes in the document
            NodeList listOfReactions = sbmlFile.getElementsByTagName("reaction");
            // The DOM list holds every "reaction" element at any depth, in document order. Each write
            // method walks it from the start.
            int length = listOfReactions.getLength();
            for (int i = 0; i < length; i++) {

                // Find all the data for this reaction
                Node reaction = listOfReactions.item(i);
                String rxnName = nodeParser.getRxnId(reaction);
                boolean reversible = nodeParser.isReversible(reaction);
                LinearComb<String> reactants = nodeParser.getReactants(reaction);
                LinearComb<String> products = nodeParser.getProducts(reaction);

                // Write a reversible/irreversible reaction
                if (reversible) {
                    writeRevRxn(file, rxnName, reactants, products);
                }
                else {
                    writeIrrevRxn(file, rxnName, reactants, products);
                }
            }
        } finally {
            file.close();
        }
    }

    /**
     * Populates the specified output file with a mapping from reaction IDs to gene rules (AND and OR clauses).
     * Each reaction will be placed on its own line.
     */
    public void writeGenes(String geneFileName) {
        OutputFile<String> file = TextOutputFile.getBasic(geneFileName);
        try {
            // Loop over all reaction nodes in the document
            NodeList listOfReactions = sbmlFile.getElementsByTagName("reaction");
            int length = listOfReactions.getLength();
            for (int i = 0; i < length; i++) {

                // Get the reaction id and gene rules
                Node reaction = listOfReactions.item(i);
                String rxnName = nodeParser.getRxnId(reaction);
                Or<And<String>> geneRules = nodeParser.getGenes(reaction);
                writeGenes(file, rxnName, geneRules);
            }
        } finally {
            file.close();
        }
    }

    /**
     * Populates the specified output file with a mapping from reaction IDs to their FBA flux values.
     * Each reaction will be placed on its own line.
     */
    public void writeFluxVector(String fluxVectorFileName) {
        OutputFile<String> file = TextOutputFile.getBasic(fluxVectorFileName);
        try {
            // Loop over all reaction nodes in the document
            NodeList listOfReactions = sbmlFile.getElementsByTagName("reaction");
            int length = listOfReactions.getLength();
            for (int i = 0; i < length; i++) {

                // Get the reaction id and flux value
                Node reaction = listOfReactions.item(i);
                String rxnName = nodeParser.getRxnId(reaction);
                // The flux arrives as a primitive double, so every reaction gets a numeric entry.
                double flux = nodeParser.getFluxValue(reaction);
                writeFlux(file, rxnName,  flux);
            }
        } finally {
            file.close();
        }
    }

    /**
     * Populates the specified output file with a mapping from reaction IDs to their
     * flux lower & upper bounds in FBA.
     * Each reaction will be placed on its own line.
     */
    public void writeFluxBounds(String fluxBoundsFileName) {
        OutputFile<String> file = TextOutputFile.getBasic(fluxBoundsFileName);
        try {
            // Loop over all reaction nodes in the document
            NodeList listOfReactions = sbmlFile.getElementsByTagName("reaction");
            int length = listOfReactions.getLength();
            for (int i = 0; i < length; i++) {

                // Get the reaction id and flux bounds
                Node reaction = listOfReactions.item(i);
                String rxnName = nodeParser.getRxnId(reaction);
                Interval bounds = nodeParser.getFluxBounds(reaction);
                writeFluxBounds(file, rxnName, bounds);
            }
        } finally {
            file.close();
        }
    }

    // Writes the specified reversible rxn
    private void writeRevRxn(OutputFile<String> file, String rxnName,
                             LinearComb<String> reactants, LinearComb<String> products) {
        // The spaces around the arrow are added here. The "=" between the ID and the reaction
        // comes from entryFormat, which gives a line such as "R1 = reactants <==> products".
        String rxn = linFormat.format(reactants) + " " + reversibleArrow + " " +
                linFormat.format(products);
        String line = entryFormat.formatPair(rxnName, rxn);
        file.addData(line);
    }

    // Writes the specified irreversible rxn
    private void writeIrrevRxn(OutputFile<String> file, String rxnName,
                               LinearComb<String> reactants, LinearComb<String> products) {
        // This matches writeRevRxn except for the arrow, so both line shapes stay parallel.
        String rxn = linFormat.format(reactants) + " " + forwardArrow + " " +
                linFormat.format(products);
        String line = entryFormat.formatPair(rxnName, rxn);
        file.addData(line);
    }

    // Writes the specified genes for a rxn
    private void writeGenes(OutputFile<String> file, String rxnName, Or<And<String>> geneRules) {
        String rules = boolFormat.format(geneRules);
        // A reaction with no gene rules formats to an empty string. The placeholder keeps the
        // value after the ID non-empty.
        if (rules.length() == 0) {
            rules = "Not_Provided";
        }
        String line = entryFormat.formatPair(rxnName, rules);
        file.addData(line);
    }

    // Writes the flux value for a reaction
    private void writeFlux(OutputFile<String> file, String rxnName, double flux) {
        // Flux values and bounds have their own formatters, and only the key/value join is shared
        // through entryFormat.
        String fluxString = numberFormat.format(flux);
        String line = entryFormat.formatPair(rxnName, fluxString);
        file.addData(line);
    }

    // Writes the specified flux bounds for a reaction
    private void writeFluxBounds(OutputFile<String> file, String rxnName, Interval fluxBounds) {
        // The lower and upper bounds are written as one interval value on the reaction's line.
        String bounds = intervalFormat.format(fluxBounds);
        String line = entryFormat.formatPair(rxnName, bounds);
        file.addData(line);
    }
}
