/*
 * Reads the parts of an SBML 'reaction' element from a DOM Node: the 'id' and 'reversible'
 * attributes, the LOWER_BOUND, UPPER_BOUND and FLUX_VALUE parameters under
 * kineticLaw/listOfParameters, the speciesReference entries under listOfReactants and
 * listOfProducts, and gene or protein rules from the notes text. Each public getter checks the
 * node's name, either itself or through the getter it calls, and throws IllegalArgumentException
 * on a mismatch. It then uses private helpers that find child nodes with getNode. A missing node,
 * attribute or value raises FormatException through formatError. Calls are independent; the only
 * state is the number, boolean and rule parsers built in the constructor.
 */
package sbrt.shell.text.fba;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.And;
import sbrt.kernel.utilities.Or;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.TrueFalseFormat;

/**
 * Parses the 'reaction' nodes of an SBML document.
 * */
public class PalssonRxnNodeParser {

	public static final String RXN_NODE_NAME = "reaction";

	private final DoubleFormatV1 numFormat;

	private final TrueFalseFormat trueFalseFormat;

	private final BiggBracketParserV1 rulesParser;

	/**
	 * One shared Or with no And terms, built from an empty set. It is returned whenever a
	 * reaction's notes give no association rule.
	 */
	private static final Or<And<String>> emptyRules;
	static {
		Set<And<String>> and = Collections.emptySet();
		emptyRules = new Or<And<String>>(and);
	}

	public PalssonRxnNodeParser() {
		this.numFormat = new DoubleFormatV1();
		this.trueFalseFormat = new TrueFalseFormat();
		this.rulesParser = new BiggBracketParserV1();
	}

	public String getRxnId(Node reactionNode) {
		checkNodeName(reactionNode, RXN_NODE_NAME);
		NamedNodeMap attributes = getAttributes(reactionNode);

		return parseRxnId(attributes);
	}

	/**
	 * formatError always throws, so each dereference after a null check runs only when that check
	 * passed.
	 */
	private String parseRxnId(NamedNodeMap rxnAttributes) {
		Node id = rxnAttributes.getNamedItem("id");
		if (id == null) {
			String s = "A 'reaction' node does not contain an 'id' attribute.";
			formatError(s);
		}

		String value = id.getNodeValue();
		if (value == null) {
			String s = "The 'id' attribute for a 'reaction' node does not have "
					+ "a value.";

			formatError(s);
		}

		return value;
	}

	/**
	 * Each bound is read by its own walk of the parameter list. Equal bounds are allowed, so lower
	 * 0 and upper 0 give a zero-width interval, while lower 5 and upper -5 raise FormatException.
	 */
	public Interval getFluxBounds(Node reactionNode) {
		double lower = getLowerBound(reactionNode);
		double upper = getUpperBound(reactionNode);

		if (lower > upper) {
			String s = "The lower bound '" + lower + "' is greater than the "
					+ "upper bound '" + upper + "'.";
			formatError(s);
		}

		return new Interval(lower, upper);
	}

	public double getLowerBound(Node reactionNode) {
		checkNodeName(reactionNode, RXN_NODE_NAME);
		NodeList parameterNodes = getParameterNodes(reactionNode);
		return getParameterValue(parameterNodes, "LOWER_BOUND");
	}

	public double getUpperBound(Node reactionNode) {
		checkNodeName(reactionNode, RXN_NODE_NAME);
		NodeList parameterNodes = getParameterNodes(reactionNode);
		return getParameterValue(parameterNodes, "UPPER_BOUND");
	}

	public double getFluxValue(Node reactionNode) {
		checkNodeName(reactionNode, RXN_NODE_NAME);
		NodeList parameterNodes = getParameterNodes(reactionNode);
		return getParameterValue(parameterNodes, "FLUX_VALUE");
	}

	/**
	 * @return The quantity stored in the provided list of {@code parameter}
	 *         nodes
	 * */
	private double getParameterValue(NodeList parameters, String id) {
		// Scans the children in order and skips any that are not 'parameter' nodes, such as
		// whitespace text nodes. The first parameter whose id matches is the one used. A parameter
		// with no 'id' attribute raises an error even if a later parameter would have matched.
		int size = parameters.getLength();

		for (int i = 0; i < size; ++i) {
			Node param = parameters.item(i);

			if (param.getNodeName().equals("parameter")) {
				NamedNodeMap attributes = getAttributes(param);

				Node idNode = attributes.getNamedItem("id");
				if (idNode == null) {
					formatError("A 'parameter' node does not contain an 'id' attribute.");
				}
				if (idNode.getNodeValue().equals(id)) {
					Node valueNode = attributes.getNamedItem("value");
					if (valueNode == null) {
						formatError("A 'parameter' node does not contain a 'value' attribute.");
					}
					String number = valueNode.getNodeValue();

					return numFormat.parsePrimitive(number);
				}
			}
		}

		String s = "A group of 'parameter' nodes does not contain the id '"
				+ id + "'.";
		formatError(s);

		// never gets here
		return Double.NaN;
	}

	/**
	 * Gets the parameter nodes that correspond to a reaction
	 * */
	private NodeList getParameterNodes(Node reactionNode) {
		// Follows reaction > kineticLaw > listOfParameters and uses the first child of each name.
		// Both levels are required, so a reaction with no kineticLaw fails even for a single
		// bound.
		checkNodeName(reactionNode, RXN_NODE_NAME);
		NodeList childNodes = reactionNode.getChildNodes();

		Node kineticLawNode = getNode(childNodes, "kineticLaw");
		if (kineticLawNode == null) {
			String s = "A 'reaction' node does not have a 'kineticLaw' child "
					+ "node.";
			formatError(s);
		}

		childNodes = kineticLawNode.getChildNodes();
		Node parametersNode = getNode(childNodes, "listOfParameters");
		if (parametersNode == null) {
			String s = "A 'kineticLaw' node does not have a "
					+ "'listOfParameters' child "
					+ "node.";
			formatError(s);
		}

		return parametersNode.getChildNodes();
	}

	public LinearComb<String> getReactants(Node reactionNode) {
		checkNodeName(reactionNode, RXN_NODE_NAME);
		return parseReactants(reactionNode);
	}

	/**
	 * Gets the reactants of a reaction
	 * */
	private LinearComb<String> parseReactants(Node reaction) {
		NodeList childNodes = reaction.getChildNodes();

		Node reactantsNode = getNode(childNodes, "listOfReactants");
		if (reactantsNode == null) {
			String s = "A 'reaction' node does not have a 'listOfReactants' "
					+ "child "
					+ "node.";

			formatError(s);
		}

		LinearComb<String> reactants = parseStoichExpr(reactantsNode);
		// A reactant list whose entries give no species is rejected. Building the message calls
		// getRxnId, so a reaction that also lacks an 'id' reports the missing id instead.
		if (reactants.hasVariables() == false) {
			String s = "No reactants were provided for the reaction '"
					+ getRxnId(reaction) + "'.";
			formatError(s);
		}

		return reactants;
	}

	public LinearComb<String> getProducts(Node reactionNode) {
		checkNodeName(reactionNode, RXN_NODE_NAME);
		return parseProducts(reactionNode);
	}

	/**
	 * Gets the products of a reaction
	 * */
	private LinearComb<String> parseProducts(Node reaction) {
		NodeList childNodes = reaction.getChildNodes();

		Node productsNode = getNode(childNodes, "listOfProducts");
		if (productsNode == null) {
			String s = "A 'reaction' node does not have a 'listOfProducts' "
					+ "child "
					+ "node.";

			formatError(s);
		}

		LinearComb<String> products = parseStoichExpr(productsNode);
		// As with reactants, an empty product list is an error. A missing 'id' on the reaction
		// replaces this message with the id error.
		if (products.hasVariables() == false) {
			String s = "No products were provided for the reaction '"
					+ getRxnId(reaction) + "'.";

			formatError(s);
		}

		return products;
	}

	public boolean isReversible(Node reactionNode) {
		checkNodeName(reactionNode, RXN_NODE_NAME);
		NamedNodeMap attributes = getAttributes(reactionNode);

		return parseReversible(attributes);
	}

	private boolean parseReversible(NamedNodeMap rxnAttributes) {
		// 'reversible' has no default: a missing attribute or value is a format error. The text is
		// read by TrueFalseFormat.
		Node node = rxnAttributes.getNamedItem("reversible");
		if (node == null) {
			String s = "A 'reaction' node does not contain a 'reversible' "
					+ "attribute.";
			formatError(s);
		}

		String reversible = node.getNodeValue();
		if (reversible == null) {
			String s = "The 'reversible' attribute for a 'reaction' node does "
					+ "not have a value.";
			formatError(s);
		}

		return trueFalseFormat.parsePrimitive(reversible);
	}

	public Or<And<String>> getGenes(Node reactionNode) {
		return getCatalysts(reactionNode, "GENE_ASSOCIATION:");
	}

	public Or<And<String>> getProteins(Node reactionNode) {
		return getCatalysts(reactionNode, "PROTEIN_ASSOCIATION:");
	}

	public Or<And<String>> getCatalysts(Node reactionNode, String prefix) {
		checkNodeName(reactionNode, RXN_NODE_NAME);
		NodeList childNodes = reactionNode.getChildNodes();

		// The notes child is required even though a missing rule inside it is accepted.
		Node notes = getNode(childNodes, "notes");
		if (notes == null) {
			String s = "A 'reaction' node does not have a child node called "
					+ "'notes'.";
			formatError(s);
		}

		return parseCatalystAssoc(notes, prefix);
	}

	/**
	 * @param prefix
	 *            {@code "GENE_ASSOCIATION:"} for a nested list of genes or
	 *            {@code "PROTEIN_ASSOCIATION:"} for a nested list of proteins
	 * */
	private Or<And<String>> parseCatalystAssoc(Node notes, String prefix) {
		// Checks the children of notes in order and stops at the first whose trimmed text starts
		// with the prefix. For "GENE_ASSOCIATION: (b1 and b2) or b3", the text after the prefix is
		// trimmed and "(b1 and b2) or b3" goes to BiggBracketParserV1. "GENE_ASSOCIATION:"
		// followed only by spaces, or no matching child, yields emptyRules.
		checkNodeName(notes, "notes");
		NodeList notesNodes = notes.getChildNodes();

		int length = notesNodes.getLength();
		int prefixLength = prefix.length();

		for (int i = 0; i < length; ++i) {
			Node p = notesNodes.item(i);
			String text = p.getTextContent().trim();

			if (text == null) {
				String s = "An 'html:p' node does not contain a text value.";
				formatError(s);
			}

			text = text.trim();
			if (text.startsWith(prefix)) {
				String suffix = text.substring(prefixLength).trim();
				if (suffix.length() == 0) {
					// no rule was specified, which is valid
					return emptyRules;
				}

				return rulesParser.parse(suffix);
			}
		}

		// no rule was specified, which is valid
		return emptyRules;
	}

	/**
	 * @return The attributes of a node or fails with a diagnostic message
	 * */
	private NamedNodeMap getAttributes(Node node) {
		NamedNodeMap attributes = node.getAttributes();

		if (attributes == null) {
			String s = "A '" + node.getNodeName() + "' node does not contain "
					+ "attributes.";
			formatError(s);
		}

		return attributes;
	}

	/**
	 * A wrong node name is treated as a caller error, so it throws IllegalArgumentException rather
	 * than FormatException.
	 */
	private void checkNodeName(Node node, String expectedName) {
		String nodeName = node.getNodeName();

		if (nodeName.equals(expectedName) == false) {
			String s = "The provided node is named '" + nodeName + "' instead "
					+ "of '" + expectedName + "'";
			throw new IllegalArgumentException(s);
		}
	}

	private LinearComb<String> parseStoichExpr(Node listOfSpecies) {
		NodeList speciesList = listOfSpecies.getChildNodes();

		return parseStoichExpr(speciesList);
	}

	/**
	 * @param speciesList
	 *            A list of {@code speciesReference} nodes
	 * */
	private LinearComb<String> parseStoichExpr(NodeList speciesList) {
		// Only 'speciesReference' children become terms and all other children are ignored. The
		// terms are passed to HashLinearComb with both remaining arguments set to 0.0, which keeps
		// the constant part at zero.
		List<LinearComb.Term<String>> terms = new LinkedList<LinearComb.Term<String>>();

		int length = speciesList.getLength();
		for (int i = 0; i < length; ++i) {
			Node n = speciesList.item(i);

			if (n.getNodeName().equals("speciesReference")) {
				LinearComb.Term<String> term = parseStoichTerm(n);
				terms.add(term);
			}
		}

		return new HashLinearComb<String>(terms, 0.0, 0.0);
	}

	/**
	 * Both 'species' and 'stoichiometry' are required. The stoichiometry text is parsed by
	 * DoubleFormatV1 and is used as given, with no sign check, while the species id is used as the
	 * term's variable.
	 */
	private LinearComb.Term<String> parseStoichTerm(Node speciesReference) {
		NamedNodeMap attributes = speciesReference.getAttributes();
		if (attributes == null) {
			String s = "A 'speciesReference' node does not contain attributes.";
			formatError(s);
		}

		Node speciesNode = attributes.getNamedItem("species");
		Node stoichNode = attributes.getNamedItem("stoichiometry");
		if (speciesNode == null) {
			String s = "A 'speciesReference' node does not contain a 'species'"
					+ " attribute.";
			formatError(s);
		}

		if (stoichNode == null) {
			String s = "A 'speciesReference' node does not contain a "
					+ "'stoichiometry' attribute.";
			formatError(s);
		}

		String speciesValue = speciesNode.getNodeValue();
		String stoichValue = stoichNode.getNodeValue();

		if (speciesValue == null) {
			String s = "The 'species' attribute for a 'speciesReference' node "
					+ "does not have a value.";
			formatError(s);
		}

		if (stoichValue == null) {
			String s = "The 'stoichiometry' attribute for a 'speciesReference' "
					+ "node does not have a value.";

			formatError(s);
		}

		double x = numFormat.parsePrimitive(stoichValue);

		return new HashLinearComb.Term<String>(speciesValue, x);
	}

	/**
	 * @return The first node in {@code nodeList} that has the provided name
	 *         {@code name}
	 * */
	private Node getNode(NodeList nodeList, String name) {
		// Searches only the direct children and returns the first match, or null. Every caller in
		// this class turns null into a FormatException.
		int length = nodeList.getLength();

		for (int i = 0; i < length; ++i) {
			Node n = nodeList.item(i);
			if (n.getNodeName().equals(name)) {
				return n;
			}
		}

		return null;
	}

	/**
	 * Declared void, so the compiler cannot see that it never returns. This is why the code after
	 * its calls still needs a return value.
	 */
	private void formatError(String msg) {
		throw new FormatException(msg);
	}

}
