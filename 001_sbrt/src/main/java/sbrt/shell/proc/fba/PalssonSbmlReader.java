/*
 * Loads an SBML document into a DOM once and writes per-reaction text files from it. Each public
 * write method opens its own output file and walks every "reaction" element in document order. For
 * each one it asks the shared PalssonRxnNodeParser for the reaction id and one property: the
 * equation sides, gene or protein rules, flux value, or flux bounds. A private writer then formats
 * that property and adds one name-to-value line through the shared equals entry format. No write
 * method here relies on another having run first, and every output file is closed even when a
 * reaction fails to parse.
 */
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
import sbrt.shell.text.fba.PalssonRxnNodeParser;
import sbrt.shell.text.math.IntervalFormatV1;
import sbrt.shell.text.math.LinearCombFormatV1;

/**
 * Parses reaction information out of an SBML file and writes it to text files.
 */
public class PalssonSbmlReader {

	/*-------------------- Constants ---------------------*/
	public static final String NOT_PROVIDED = "Not_Provided";
	
	/*-------------------- Objects ---------------------*/
	private final String forwardArrow;
	private final String reversibleArrow;
	private final LinearCombFormatV1<String> linFormat;
	private final EqualsMapEntryFormatV1<String,String> entryFormat;
	private final PalssonRxnNodeParser nodeParser;
	private final BoolRelFormatV1<String> boolFormat;
	private final DoubleFormatV1 numberFormat;
	private final IntervalFormatV1 intervalFormat;
	private final Document sbmlFile;
	
	/*-------------------- Constructors ---------------------*/
	public PalssonSbmlReader(String sbmlFileName) {
		// The document is parsed here, once, and every write method re-reads this same DOM, so a
		// bad file name or malformed XML fails at construction rather than at the first write.
		sbmlFile = XmlFileFactory.getDOM(sbmlFileName);
		forwardArrow = "-->";
		reversibleArrow = "<==>";
		linFormat = LinearCombFormatV1.getBasic();
		entryFormat = EqualsMapEntryFormatV1.getBasic();
		boolFormat = BoolRelFormatV1.getBasic();
		nodeParser = new PalssonRxnNodeParser();
		numberFormat = new DoubleFormatV1();
		intervalFormat = new IntervalFormatV1();
	}
	
	/*-------------------- Methods ---------------------*/
	
	public void writeRxns(String rxnFileName) {
		// The file is opened outside the try block, so if opening fails there is nothing for the
		// finally clause to close.
		OutputFile<String> file = TextOutputFile.getBasic(rxnFileName);
		try {
			// getElementsByTagName returns all descendant elements with this name in document
			// order, so lines in every output file appear in the same reaction order.
			NodeList listOfReactions =sbmlFile.getElementsByTagName("reaction");
			int length = listOfReactions.getLength();
			for(int i=0; i<length; i++) {
				Node reaction = listOfReactions.item(i);
				String rxnName = nodeParser.getRxnId(reaction);
				boolean reversible = nodeParser.isReversible(reaction);
				LinearComb<String> reactants = nodeParser.getReactants(reaction);
				LinearComb<String> products = nodeParser.getProducts(reaction);
				// The parser's reversible flag alone picks the arrow: "<==>" for reversible
				// reactions and "-->" otherwise, which are the two arrow strings
				// SimpleRxnFileReader.translateLine looks for.
				if (reversible) {
					writeRevRxn(file, rxnName, reactants, products);
				} else {
					writeIrrevRxn(file, rxnName, reactants, products);
				}
			}
		} finally {
			// Closing in finally means the output file is released even if the node parser throws
			// partway through the reactions.
			file.close();
		}
	}
	
	/**
	 * <p>If no genes are specified, then this method prints "Not_Provided"</p>
	 * @param geneFileName
	 */
	public void writeGenes(String geneFileName) {
		OutputFile<String> file = TextOutputFile.getBasic(geneFileName);
		try {
			NodeList listOfReactions =sbmlFile.getElementsByTagName("reaction");
			int length = listOfReactions.getLength();
			for(int i=0; i<length; i++) {
				Node reaction = listOfReactions.item(i);
				String rxnName = nodeParser.getRxnId(reaction);
				// The rules come back as an Or of And groups of gene names; the private writeGenes
				// overload turns them into text and substitutes NOT_PROVIDED when that text is
				// empty.
				Or<And<String>> geneRules = nodeParser.getGenes(reaction);
				writeGenes(file, rxnName, geneRules);
			}
		} finally {
			file.close();
		}
	}
	
	/**
	 * <p>If no proteins are specified, then this method prints "Not_Provided"</p>
	 * @param proteinFileName
	 */
	public void writeProteins(String proteinFileName) {
		OutputFile<String> file = TextOutputFile.getBasic(proteinFileName);
		try {
			NodeList listOfReactions =sbmlFile.getElementsByTagName("reaction");
			int length = listOfReactions.getLength();
			for(int i=0; i<length; i++) {
				Node reaction = listOfReactions.item(i);
				String rxnName = nodeParser.getRxnId(reaction);
				Or<And<String>> proteinRules = nodeParser.getProteins(reaction);
				writeProteins(file, rxnName, proteinRules);
			}
		} finally {
			file.close();
		}
	}
	
	public void writeFluxVector(String fluxVectorFileName) {
		OutputFile<String> file = TextOutputFile.getBasic(fluxVectorFileName);
		try {
			NodeList listOfReactions =sbmlFile.getElementsByTagName("reaction");
			int length = listOfReactions.getLength();
			for(int i=0; i<length; i++) {
				Node reaction = listOfReactions.item(i);
				String rxnName = nodeParser.getRxnId(reaction);
				// The flux is read as a primitive double and written through the shared
				// DoubleFormatV1, one line per reaction.
				double flux = nodeParser.getFluxValue(reaction);
				writeFlux(file, rxnName, flux);
			}
		} finally {
			file.close();
		}
	}
	
	public void writeFluxBounds(String fluxBoundsFileName) {
		OutputFile<String> file = TextOutputFile.getBasic(fluxBoundsFileName);
		try {
			NodeList listOfReactions =sbmlFile.getElementsByTagName("reaction");
			int length = listOfReactions.getLength();
			for(int i=0; i<length; i++) {
				Node reaction = listOfReactions.item(i);
				String rxnName = nodeParser.getRxnId(reaction);
				// Bounds come back as an Interval and are written through IntervalFormatV1, so the
				// number text depends only on that formatter.
				Interval bounds = nodeParser.getFluxBounds(reaction);
				writeFluxBounds(file, rxnName, bounds);
			}
		} finally {
			file.close();
		}
	}
	
	private void writeRevRxn(OutputFile<String> file, String rxnName, LinearComb<String> reactants, LinearComb<String> products) {
		// The value is the reactant text, a space, the reversible arrow, a space, then the product
		// text, and it is keyed by the reaction id in the entry format.
		String rxn = linFormat.format(reactants) + " " + reversibleArrow + " " + linFormat.format(products);
		String line = entryFormat.formatPair(rxnName, rxn);
		file.addData(line);
	}
	
	private void writeIrrevRxn(OutputFile<String> file, String rxnName, LinearComb<String> reactants, LinearComb<String> products) {
		String rxn = linFormat.format(reactants) + " " + forwardArrow + " " + linFormat.format(products);
		String line = entryFormat.formatPair(rxnName, rxn);
		file.addData(line);
	}
	
	private void writeGenes(OutputFile<String> file, String rxnName, Or<And<String>> geneRules) {
		String rules = boolFormat.format(geneRules);
		// An empty formatted rule set is replaced by NOT_PROVIDED, so every reaction still gets a
		// line with a non-empty right-hand side.
		if (rules.length() == 0) {
			rules = NOT_PROVIDED;
		}
		String line = entryFormat.formatPair(rxnName, rules);
		file.addData(line);
	}
	
	private void writeProteins(OutputFile<String> file, String rxnName, Or<And<String>> protRules) {
		String rules = boolFormat.format(protRules);
		// Same substitution as for genes: a reaction with no protein rules is written as
		// NOT_PROVIDED rather than with an empty value.
		if (rules.length() == 0) {
			rules = NOT_PROVIDED;
		}
		String line = entryFormat.formatPair(rxnName, rules);
		file.addData(line);
	}
	
	private void writeFlux(OutputFile<String> file, String rxnName, double flux) {
		String fluxString = numberFormat.format(flux);
		String line = entryFormat.formatPair(rxnName, fluxString);
		file.addData(line);
	}
	
	private void writeFluxBounds(OutputFile<String> file, String rxnName, Interval fluxBounds) {
		String bounds = intervalFormat.format(fluxBounds);
		String line = entryFormat.formatPair(rxnName, bounds);
		file.addData(line);
	}
}
