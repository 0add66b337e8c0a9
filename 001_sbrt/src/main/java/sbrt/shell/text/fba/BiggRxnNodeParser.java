/*
 * Reads one SBML 'reaction' DOM element from a BiGG export: its id, reversible flag, reactant and
 * product stoichiometries, the LOWER_BOUND, UPPER_BOUND and FLUX_VALUE parameters under
 * kineticLaw/listOfParameters, and catalyst rules from a line of its 'notes' child. Each public
 * getter first checks the element name, then walks direct children by name with getNode and parses
 * attribute text through the shared DoubleFormatV1, TrueFalseFormat and BiggBracketParserV1
 * instances. A wrong element name raises IllegalArgumentException, while missing or malformed
 * content raises FormatException through formatError. The getters share no mutable state and can
 * be called in any order.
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
 * This is a class for parsing the 'reaction' nodes that are found in an SBML
 * file that was provided by the BiGG Database Browser.
 * 
 **/
public class BiggRxnNodeParser {

  public static final String RXN_NODE_NAME = "reaction";
  /**
   * Result for reactions with no matching rule line or an empty rule. Every such call returns this
   * one instance, which is built once from an empty set.
   */
  private static final Or<And<String>> emptyRules;
  private final DoubleFormatV1 numFormat;
  private final TrueFalseFormat trueFalseFormat;
  private final BiggBracketParserV1 rulesParser;

  static {
    Set<And<String>> and = Collections.emptySet();
    emptyRules = new Or<>(and);
  }

  public BiggRxnNodeParser() {
    this.numFormat = new DoubleFormatV1();
    this.trueFalseFormat = new TrueFalseFormat();
    this.rulesParser = new BiggBracketParserV1();
  }

  public String getRxnId(Node reactionNode) {
    checkNodeName(reactionNode, RXN_NODE_NAME);
    NamedNodeMap attributes = getAttributes(reactionNode);
    return parseRxnId(attributes);
  }

  private String parseRxnId(NamedNodeMap rxnAttributes) {
    Node id = rxnAttributes.getNamedItem("id");
    // The dereference below relies on formatError always throwing; if it ever returned, a missing
    // id would surface as a NullPointerException.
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
   * An interval combining the lower and upper bounds of the 'reaction' node.
   */
  public Interval getFluxBounds(Node reactionNode) {
    double lower = getLowerBound(reactionNode);
    double upper = getUpperBound(reactionNode);
    // Equal bounds pass, so a reaction fixed at one flux gives a point interval. For example,
    // lower -1000 and upper 1000 yield Interval(-1000, 1000). Each bound is found by its own walk
    // down to listOfParameters.
    if (lower > upper) {
      String s = new StringBuilder("The lower bound '").append(lower)
          .append("' is greater than the upper bound '").append(upper)
          .append("'.").toString();
      formatError(s);
    }
    return new Interval(lower, upper);
  }

  /**
   * A 'reaction' node is expected to have a 'parameter' node with the id
   * "LOWER_BOUND". Get the double value of that parameter.
   */
  public double getLowerBound(Node reactionNode) {
    checkNodeName(reactionNode, RXN_NODE_NAME);
    NodeList parameterNodes = getParameterNodes(reactionNode);
    return getParameterValue(parameterNodes, "LOWER_BOUND");
  }

  /**
   * A 'reaction' node is expected to have a 'parameter' node with the id
   * "UPPER_BOUND". Get the double value of that parameter.
   */
  public double getUpperBound(Node reactionNode) {
    checkNodeName(reactionNode, RXN_NODE_NAME);
    NodeList parameterNodes = getParameterNodes(reactionNode);
    return getParameterValue(parameterNodes, "UPPER_BOUND");
  }

  /**
   * A 'reaction' node is expected to have a 'parameter' node with the id
   * "FLUX_VALUE". Get the double value of that parameter.
   */
  public double getFluxValue(Node reactionNode) {
    checkNodeName(reactionNode, RXN_NODE_NAME);
    NodeList parameterNodes = getParameterNodes(reactionNode);
    return getParameterValue(parameterNodes, "FLUX_VALUE");
  }

  /**
   * Scans the direct children in order and returns the value of the first 'parameter' whose id
   * equals the requested one. The name test skips text and other nodes between parameters. A
   * parameter with no id attribute stops the search with an error, even if a later parameter would
   * match.
   */
  private double getParameterValue(NodeList parameters, String id) {
    int size = parameters.getLength();
    for (int i = 0; i < size; i++) {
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
    String s = new StringBuilder(
        "A group of 'parameter' nodes does not contain the id '").append(id)
        .append("'.").toString();
    formatError(s);
    // formatError always throws, so this line is never reached. The compiler cannot see that and
    // requires a return here.
    return Double.NaN;
  }

  /* Get the children of the 'listOfParameters' node. */
  private NodeList getParameterNodes(Node reactionNode) {
    checkNodeName(reactionNode, RXN_NODE_NAME);
    NodeList childNodes = reactionNode.getChildNodes();
    // Only the first 'kineticLaw' and the first 'listOfParameters' among direct children are used;
    // any later ones are ignored.
    Node kineticLawNode = getNode(childNodes, "kineticLaw");
    if (kineticLawNode == null) {
      String s = "A 'reaction' node does not have a 'kineticLaw' child node.";
      formatError(s);
    }
    childNodes = kineticLawNode.getChildNodes();
    Node parametersNode = getNode(childNodes, "listOfParameters");
    if (parametersNode == null) {
			String s = "A 'kineticLaw' node does not have a 'listOfParameters' "
					+ "child node.";
      formatError(s);
    }
    return parametersNode.getChildNodes();
  }

  /**
   * Get the 'listOfReactants' of this 'reaction' node.
   */
  public LinearComb<String> getReactants(Node reactionNode) {
    checkNodeName(reactionNode, RXN_NODE_NAME);
    return parseReactants(reactionNode);
  }

  /* Get the 'listOfReactants' as a LinearComb. */
  private LinearComb<String> parseReactants(Node reaction) {
    NodeList childNodes = reaction.getChildNodes();
    Node reactantsNode = getNode(childNodes, "listOfReactants");
    if (reactantsNode == null) {
			String s = "A 'reaction' node does not have a 'listOfReactants' "
					+ "child node.";
      formatError(s);
    }
    LinearComb<String> reactants = parseStoichExpr(reactantsNode);
    // The error message calls getRxnId, so a reaction that lacks both reactants and an id reports
    // the missing id instead. The same holds for products.
    if (!reactants.hasVariables()) {
      String s = new StringBuilder(
          "No reactants were provided for the reaction '")
          .append(getRxnId(reaction)).append("'.").toString();
      formatError(s);
    }
    return reactants;
  }

  /**
   * Get the 'listOfProducts' as a LinearComb of chemical species.
   */
  public LinearComb<String> getProducts(Node reactionNode) {
    checkNodeName(reactionNode, RXN_NODE_NAME);
    return parseProducts(reactionNode);
  }

  /* Get the 'listOfProducts' as a LinearComb. */
  private LinearComb<String> parseProducts(Node reaction) {
    NodeList childNodes = reaction.getChildNodes();
    Node productsNode = getNode(childNodes, "listOfProducts");
    if (productsNode == null) {
			String s = "A 'reaction' node does not have a 'listOfProducts' "
					+ "child node.";
      formatError(s);
    }
    LinearComb<String> products = parseStoichExpr(productsNode);
    if (!products.hasVariables()) {
      String s = new StringBuilder(
          "No products were provided for the reaction '")
          .append(getRxnId(reaction)).append("'.").toString();
      formatError(s);
    }
    return products;
  }

  /**
   * Is this reaction reversible?
   */
  public boolean isReversible(Node reactionNode) {
    checkNodeName(reactionNode, RXN_NODE_NAME);
    NamedNodeMap attributes = getAttributes(reactionNode);
    return parseReversible(attributes);
  }

  private boolean parseReversible(NamedNodeMap rxnAttributes) {
    Node node = rxnAttributes.getNamedItem("reversible");
    if (node == null) {
			String s = "A 'reaction' node does not contain a 'reversible' "
					+ "attribute.";
      formatError(s);
    }
    String reversible = node.getNodeValue();
    if (reversible == null) {
      String s = "The 'reversible' attribute for a 'reaction' node does not "
          + "have a value.";
      formatError(s);
    }
    return trueFalseFormat.parsePrimitive(reversible);
  }

  /**
   * The gene association rules found in the 'notes' node of this reaction.
   */
  public Or<And<String>> getGenes(Node reactionNode) {
    return getCatalysts(reactionNode, "GENE ASSOCIATION:");
  }

  /**
   * The catalyst association rules found on the line of the 'notes' node
   * that begins with the given prefix.
   */
  public Or<And<String>> getCatalysts(Node reactionNode, String prefix) {
    checkNodeName(reactionNode, RXN_NODE_NAME);
    NodeList childNodes = reactionNode.getChildNodes();
    Node notes = getNode(childNodes, "notes");
    if (notes == null) {
			String s = "A 'reaction' node does not have a child node called "
					+ "'notes'.";
      formatError(s);
    }
    return parseCatalystAssoc(notes, prefix);
  }

  /**
   * Looks at each direct child of 'notes' in order and parses only the first whose trimmed text
   * starts with the prefix, compared case-sensitively. With the prefix "GENE ASSOCIATION:" and the
   * line "GENE ASSOCIATION: ( b0001 ) or ( b0002 )", the suffix "( b0001 ) or ( b0002 )" goes to
   * the bracket parser. Whitespace-only text nodes trim to empty and never match a non-empty
   * prefix.
   */
  private Or<And<String>> parseCatalystAssoc(Node notes, String prefix) {
    checkNodeName(notes, "notes");
    NodeList notesNodes = notes.getChildNodes();
    int length = notesNodes.getLength();
    int prefixLength = prefix.length();
    for (int i = 0; i < length; i++) {
      Node p = notesNodes.item(i);
      String text = p.getTextContent().trim();
      if (text == null) {
        String s = "An 'html:p' node does not contain a text value.";
        formatError(s);
      }
      text = text.trim();

      // If this is the line with the given prefix, then parse
      if (text.startsWith(prefix)) {
        String suffix = text.substring(prefixLength).trim();
        // An empty suffix returns the shared empty rules instead of being passed to the bracket
        // parser.
        if (suffix.length() == 0) {
          return emptyRules;
        }
        return rulesParser.parse(suffix);
      }
    }
    return emptyRules;
  }

  private NamedNodeMap getAttributes(Node node) {
    NamedNodeMap attributes = node.getAttributes();
    if (attributes == null) {
      String s = new StringBuilder("A '").append(node.getNodeName())
          .append("' node does not contain attributes.").toString();
      formatError(s);
    }
    return attributes;
  }

  /**
   * Throws IllegalArgumentException rather than FormatException, so a caller that catches
   * FormatException for bad file content still sees a wrong element passed in as a separate
   * failure.
   */
  private void checkNodeName(Node node, String expectedName) {
    String nodeName = node.getNodeName();
    if (!nodeName.equals(expectedName)) {
      String s = new StringBuilder(
          "The provided node is named '")
          .append(nodeName).append("' instead of '").append(expectedName)
          .append("'").toString();
      throw new IllegalArgumentException(s);
    }
  }

  private LinearComb<String> parseStoichExpr(Node listOfSpecies) {
    NodeList speciesList = listOfSpecies.getChildNodes();
    return parseStoichExpr(speciesList);
  }

  /**
   * Only 'speciesReference' children become terms, so whitespace text nodes and other elements in
   * the list are ignored. An empty list gives a combination with no terms, which parseReactants
   * and parseProducts reject when it reports no variables.
   */
  private LinearComb<String> parseStoichExpr(NodeList speciesList) {
    List<LinearComb.Term<String>> terms = new LinkedList<>();
    int length = speciesList.getLength();
    for (int i = 0; i < length; i++) {
      Node n = speciesList.item(i);
      if (n.getNodeName().equals("speciesReference")) {
        LinearComb.Term<String> term = parseStoichTerm(n);
        terms.add(term);
      }
    }
    return new HashLinearComb<>(terms, 0.0, 0.0);
  }

  /**
   * Both attributes are required. The stoichiometry text is parsed with the shared number format,
   * so a reference with species "A" and stoichiometry "2.0" becomes the term (A, 2.0).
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
			String s = "A 'speciesReference' node does not contain a 'species' "
					+ "attribute.";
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
      String s = "The 'species' attribute for a 'speciesReference' "
					+ "node does not have a value.";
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
   * Returns the first direct child with exactly this node name, or null. Deeper descendants are
   * not searched.
   */
  private Node getNode(NodeList nodeList, String name) {
    int length = nodeList.getLength();
    for (int i = 0; i < length; i++) {
      Node n = nodeList.item(i);
      if (n.getNodeName().equals(name)) {
        return n;
      }
    }
    return null;
  }

  /**
   * Raises the FormatException for all malformed content. Each null check followed by a
   * dereference in this class depends on this method never returning.
   */
  private void formatError(String msg) {
    throw new FormatException(msg);
  }

}
