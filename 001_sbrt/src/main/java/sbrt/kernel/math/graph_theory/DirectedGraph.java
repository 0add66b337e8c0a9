package sbrt.kernel.math.graph_theory;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.utilities.Util;

/**
 * A simple directed graph. Extremely lightweight, since it is just a mere
 * set of nodes and edges. Has no notion of whether a node is a source or a
 * sink or has any zero-in-degree or zero-out-degree or anything like that.
 * <p>
 * This object may not be modified after it is created in any manner.
 * 
 * @param <N> the type of the nodes in the graph.
 * 
 */
public final class DirectedGraph<N> {
	/**
	 * Contains all the nodes and each node's successors.
	 *
	 * Map<Node, Successors of this node>
	 */
	private final Map<N, Set<N>> successors;
	/**
	 * Contains all the nodes and each node's predecessors.
	 *
	 * Map<Node, Predecessors of this node>
	 */
    private final Map<N, Set<N>> predecessors;
	/** The number of edges in the graph. */
	private int edges;

	/**
	 * Nodes come only from the edges, so a node without any edge can't be in the graph, and an
	 * empty set gives an empty graph. The iteration order of the edge set fixes the order of
	 * nodes, successors and predecessors.
	 */
	public DirectedGraph(Set<Edge<N>> edges) {
		//assume we only have the minimum required size for these values
		successors = new LinkedHashMap<N, Set<N>>(edges.size());
		predecessors = new LinkedHashMap<N, Set<N>>(edges.size());
		this.edges = 0;

		for (Edge<N> e : edges) {
			addEdge(e);
		}
	}

	/**
	 * Adds an edge from a node to another.
	 *
	 * @param e the edge to add.
	 */
	private void addEdge(Edge<N> e) {
		// Both endpoints get an entry in both maps, even a node seen only on one side. The queries
		// below rely on this: a node is a key of successors exactly when it is a key of
		// predecessors.
		N sourceNode = e.getSource();
		N sinkNode = e.getSink();

		Set<N> sourceSuccessors = null;
		Set<N> sinkSuccessors = null;

		//check if it doesn't already exist as an entry
		sourceSuccessors = successors.get(sourceNode);
		if (sourceSuccessors == null) {
			sourceSuccessors = new LinkedHashSet<N>();
			successors.put(sourceNode, sourceSuccessors);
		}
		sinkSuccessors = successors.get(sinkNode);
		if (sinkSuccessors == null) {
			sinkSuccessors = new LinkedHashSet<N>();
			successors.put(sinkNode, sinkSuccessors);
		}

		//do the same for their predecessors
		Set<N> sourcePredecessors = predecessors.get(sourceNode);
		if (sourcePredecessors == null) {
			sourcePredecessors = new LinkedHashSet<N>();
			predecessors.put(sourceNode, sourcePredecessors);
		}
		Set<N> sinkPredecessors = predecessors.get(sinkNode);
		if (sinkPredecessors == null) {
			sinkPredecessors = new LinkedHashSet<N>();
			predecessors.put(sinkNode, sinkPredecessors);
		}

		//add sink as a successor of source
		if (sourceSuccessors.add(sinkNode)) {
			edges++;
		}
		//add source as a predecessor of sink
		sinkPredecessors.add(sourceNode);
	}

	/**
	 * Checks to see if <code>potentialNode</code> is a node in the graph.
	 *
	 * @param potentialNode the node to evaluate.
	 *
	 * @return <code>true</code> if the object is a node in the graph, otherwise
	 * <code>false</code>.
	 */
	public boolean isNode(Object potentialNode) {
		// Checking one map is enough, since every node is a key of both. A null argument gives
		// false because no node is null.
		return successors.containsKey(potentialNode);
	}

	/**
	 * Checks to see whether an edge from <code>sourceNode</code> to
	 * <code>sinkNode</code> exists.
	 *
	 * @param sourceNode the potential source node.
	 * @param sinkNode the potential sink node.
	 *
	 * @return <code>true</code> if the edge exists, otherwise
	 * <code>false</code>.
	 */
	public boolean isEdge(Object sourceNode, Object sinkNode) {
		// Unknown nodes give false here instead of the IllegalArgumentException the other queries
		// throw.
		if (!isNode(sourceNode) || !isNode(sinkNode)) {
			return false;
		}

		Set<N> succ = successors.get(sourceNode);
		return succ.contains(sinkNode);
	}

	/**
	 * Retuns the graph's nodes.
	 *
	 * @return all the nodes in this graph.
	 */
	public Set<N> getNodes() {
		Set<N> s = new LinkedHashSet<N>(successors.size() + 1, 1); //plus one so it doesn't expand when adding all the elements
		s.addAll(successors.keySet());
		// A fresh set on each call, so changes to it never reach the graph.
		return s;
	}

	/**
	 * Returns all the edges in the graph.
	 *
	 * @return the edges in the graph.
	 */
	public Set<Edge<N>> getEdges() {
		Set<Edge<N>> s = new LinkedHashSet<Edge<N>>(edges + 1, 1); //plus one so it doesn't expand when adding the last element

		for (Map.Entry<N, Set<N>> entry : successors.entrySet()) {
			N source = entry.getKey();
			Set<N> sinks = entry.getValue();
			for (N sink : sinks) {
				// New Edge objects are built on every call; they are equal to any edge with the
				// same source and sink.
				s.add(new Edge<N>(source, sink));
			}
		}

		return s;
	}

	/**
	 * Returns the number of nodes in the graph.
	 *
	 * @return the total number of nodes in the graph.
	 */
	public int nodes() {
		return successors.size();
	}

	/**
	 * Returns the number of edges in the graph.
	 *
	 * @return the total number of edges in the graph.
	 */
	public int edges() {
		return edges;
	}

	/**
	 * Returns the number of neighbors for a given node in the graph. Could be
	 * a potential source node, a potential sink node or both. The total number
	 * of neighbors for a given node is identical to the degree of a node.
	 *
	 * @param node the node for which to find all the neighbors.
	 *
	 * @return the total number of neighbors found for that node.
	 *
	 * @throws IllegalArgumentException if a node does not exist in the graph.
	 */
	public int neighbors(Object node) {
		Set<N> succ = successors.get(node);
		Set<N> pred = predecessors.get(node);
		// Only succ is tested: pred is never null when succ isn't, since addEdge always creates
		// both.
		if (succ == null) {
			throw new IllegalArgumentException("No such node: " + node);
		}
		// Successors and predecessors are counted separately, as in a degree. With A->B and B->A,
		// neighbors(A) is 2 while getNeighbors(A) holds only B, and a self-loop on A counts A
		// twice.
		return succ.size() + pred.size();
	}

	/**
	 * Returns a collection of neighbors for a given node in the graph. Could be
	 * a potential source node, a potential sink node or both.
	 *
	 * @param node the node for which to find all the neighbors.
	 *
	 * @return all the neighbors found for that node (identical to the set of
	 * the successors U predecessors for that node).
	 *
	 * @throws IllegalArgumentException if a node does not exist in the graph.
	 */
	public Collection<N> getNeighbors(Object node) {
		Set<N> succ = successors.get(node);
		Set<N> pred = predecessors.get(node);
		if (succ == null) {
			throw new IllegalArgumentException("No such node: " + node);
		}
		// A union, so a node that is both successor and predecessor appears once; successors come
		// first.
		Set<N> n = new LinkedHashSet<N>(succ.size() + pred.size() + 1, 1);
		n.addAll(succ);
		n.addAll(pred);

		return n;
	}

	/**
	 * This method operates like {@link #neighbors(java.lang.Object) }, except
	 * that edges are considered directed from source to sink. Will return the
	 * number of successor nodes for <code>node</code> (identical to the out-
	 * degree of this node).
	 *
	 * @param node the node for which to find all the successors.
	 *
	 * @return the number of successors for <code>node</code>.
	 *
	 * @throws IllegalArgumentException if <code>node</code> does not exist in
	 * the graph.
	 */
	public int successors(Object node) {
		Set<N> succ = successors.get(node);
		if (succ == null) {
			throw new IllegalArgumentException("No such node: " + node);
		}

		return succ.size();
	}

	/**
	 * This method operates like {@link #getNeighbors(java.lang.Object) }, except
	 * that edges are considered directed from source to sink. Will return the
	 * set of successor nodes for <code>node</code>.
	 *
	 * @param node the node for which to find all the successors.
	 *
	 * @return all the successors found for <code>node</code>.
	 *
	 * @throws IllegalArgumentException if <code>node</code> does not exist in
	 * the graph.
	 */
	public Set<N> getSuccessors(Object node) {
		Set<N> succ = successors.get(node);
		if (succ == null) {
			throw new IllegalArgumentException("No such node: " + node);
		}

		// A copy, so callers can't change the graph through the returned set.
		Set<N> s = new LinkedHashSet<N>(succ.size() + 1, 1);
		s.addAll(succ);
		return s;
	}

	/**
	 * This method operates like {@link #neighbors(java.lang.Object) }, except
	 * that edges are considered directed from source to sink. Will return the
	 * number of predecessor nodes for <code>node</code> (identical to the in-
	 * degree of this node).
	 *
	 * @param node the node for which to find all the predecessors.
	 *
	 * @return the number of predecessors for <code>node</code>.
	 *
	 * @throws IllegalArgumentException if <code>node</code> does not exist in
	 * the graph.
	 */
	public int predecessors(Object node) {
		Set<N> pred = predecessors.get(node);
		if (pred == null) {
			throw new IllegalArgumentException("No such node: " + node);
		}

		return pred.size();
	}

	/**
	 * This method operates like {@link #getNeighbors(java.lang.Object) }, except
	 * that edges are considered directed from source to sink. Will return the
	 * set of predecessor nodes for <code>node</code>.
	 *
	 * @param node the node for which to find all the predecessors.
	 *
	 * @return all the predecessors found for <code>node</code>.
	 *
	 * @throws IllegalArgumentException if <code>node</code> does not exist in
	 * the graph.
	 */
	public Set<N> getPredecessors(Object node) {
		Set<N> pred = predecessors.get(node);
		if (pred == null) {
			throw new IllegalArgumentException("No such node: " + node);
		}

		Set<N> s = new LinkedHashSet<N>(pred.size() + 1, 1);
		s.addAll(pred);
		return s;
	}

	/**
	 * An edge on the graph. This object cannot ever be modified by anything. It
	 * may not contain <code>null</code> in either of the nodes.
	 *
	 * @param <N> the data type of the nodes this graph operates on.
	 *
	 */
	public static final class Edge<N> {
		private final N source;
		private final N sink;

		/**
		 * Builds a new edge.
		 *
		 * @param source the source node for this edge. Shouldn't ever be
		 * modifiable outside this object even if it was previously obtained and
		 * then modified, unless it is immutable (in which case there would be
		 * no problems whatsoever).
		 * @param sink the sink node for this edge. Shouldn't ever be modifiable
		 * outside this object even if it was previously obtained and then
		 * modified, unless it is immutable (in which case there would be no
		 * problems whatsoever).
		 *
		 * @throws NullPointerException if either one of the nodes is
		 * <code>null</code>.
		 */
		public <T extends N, S extends N> Edge(T source, S sink) {
			// Rejecting nulls here lets equals, hashCode and hasNode dereference both nodes
			// without checks.
			Util.nullCheck(source);
			Util.nullCheck(sink);

			this.source = source;
			this.sink = sink;
		}

		/**
		 * Retrieves this edge's source node.
		 *
		 * @return the source node.
		 */
		public N getSource() {
			return source;
		}

		/**
		 * Retrieves this edge's sink node.
		 *
		 * @return the sink node.
		 */
		public N getSink() {
			return sink;
		}

		/**
		 * Checks whether a node is tied to a given edge.
		 *
		 * @param node the node to evaluate.
		 *
		 * @return <code>true</code> if the edge is tied to the node,
		 * <code>false</code> otherwise.
		 */
		public boolean hasNode(Object node) {
			if (source.equals(node) || sink.equals(node)) {
				return true;
			}
			return false;
		}

		/**
		 * Indicates whether some other object is "equal to" this edge. This one
		 * returns <code>true</code> if <code>o == this</code> or if it's the
		 * same edge but maybe different object, or in other words, if the
		 * object's source and sink nodes are equal to this edge's source and
		 * sink nodes, otherwise <code>false</code>.
		 * 
		 * @param o the reference object to match.
		 * 
		 * @return <code>true</code> if this object is the same as the
		 * <code>o</code> argument, otherwise <code>false</code>.
		 * 
		 * @see Object#equals
		 * @see Object#getClass()
		 */
		@Override
        public boolean equals(Object o) {
			if (o == this) { //then it is the same object (even if equals is not properly overriden)
				return true;
			}
			if (!(o instanceof Edge<?>)) { //then it is not an edge at all
				return false;
			}
			@SuppressWarnings("unchecked")
            Edge<N> e = (Edge<N>) o; //safe cast
			// Only the nodes are compared, so edges with different type arguments but equal nodes
			// are equal.
			if (this.source.equals(e.source) && this.sink.equals(e.sink)) {
				return true;
			}
			return false; //they're different edges
		}

		/**
		 * Returns a hash code value for this edge's two nodes.
		 * <p>
		 * The object's hash value is just the exclusive or of the nodes'
		 * hashcodes.
		 *
		 * @return a hash code value for this object.
		 * 
		 * @see Object#equals
		 */
		@Override
		public int hashCode() {
			// XOR is symmetric: A->B and B->A share a hash though they are not equal, and any
			// self-loop hashes to 0.
			return this.source.hashCode() ^ this.sink.hashCode();
		}

		/**
		 * Returns a String containing an edge's source and sink nodes
		 * separated by an arrow: <code>source->sink</code>.
		 */
		@Override
        public String toString() {
			return source + "->" + sink;
		}
	}
}
