/*
 * Formats a directed graph edge as source, an arrow and sink, and parses that text back into an
 * Edge, leaving the node text to a pluggable node format. Parsing splits on the arrow with its
 * surrounding whitespace removed, checks that there are exactly two nonempty sides, and only then
 * hands each side to the node format, source first.
 */
package sbrt.shell.text.math;

import java.util.regex.Pattern;

import sbrt.kernel.math.graph_theory.DirectedGraph;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.NonEmptyStringFormat;
import sbrt.shell.text.SimpleFormat;

//============================================================================

public final class DirEdgeFormatV1<N>
    implements DirEdgeFormat<N>
{
    /**
     * Convenience instance whose nodes are plain strings read and written by NonEmptyStringFormat.
     */
    public static DirEdgeFormatV1<String> getBasic() {
        return new DirEdgeFormatV1<String>(new NonEmptyStringFormat());
    }

    /*------------------------------------------------------------------*/

    private static final Pattern arrow = Pattern.compile("\\s*->\\s*");

    /*------------------------------------------------------------------*/

    private final SimpleFormat<N> nodeFormat;

    /*------------------------------------------------------------------*/

    public DirEdgeFormatV1(SimpleFormat<N> nodeFormat)
    {
        Util.nullCheck(nodeFormat);
        this.nodeFormat = nodeFormat;
    }

    /*------------------------------------------------------------------*/

    public String format(DirectedGraph.Edge<N> edge)
    {
        final String source = nodeFormat.format(edge.getSource());
        final String sink   = nodeFormat.format(edge.getSink());

        return source + " -> " + sink;
    }

    public DirectedGraph.Edge<N> parse(String edge)
    {
        {
            final String trimmed = edge.trim();
            if (trimmed.length() == 0) {
                throw new FormatException("The edge '" + edge + "' " +
                        "is invalid.");
            }
        }

        // The untrimmed input is split, so spaces before the source or after the sink reach the
        // node format. The limit -1 keeps trailing empty strings, so "a ->" yields "a" and "" and
        // is reported as a missing sink, not as a split that is too short.
        final String[] nodes = arrow.split(edge, -1);
        if (nodes.length < 2) {
            throw new FormatException("The edge '" + edge.trim() +
                    "' is improperly formatted.");
        } else if (nodes.length > 2) {
            throw new FormatException("The edge '" + edge.trim() +
                    "' contains too many arrows."); }

        // An input that starts with the arrow, such as "-> b", leaves an empty first item and so
        // no source.
        if (nodes[0].length() == 0) {
            throw new FormatException("The edge '" + edge.trim() +
                    "' does not appear to have a source node.");
        }
        if (nodes[1].length() == 0) {
            throw new FormatException("The edge '" + edge.trim() +
                    "' does not appear to have a sink node.");
        }

        final N source = nodeFormat.parse(nodes[0]);
        final N sink   = nodeFormat.parse(nodes[1]);
        return new DirectedGraph.Edge<N>(source, sink);
    }
}

//============================================================================
