package sbrt.kernel.math.graph_theory.comp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.math.graph_theory.DirectedGraph;
import sbrt.kernel.math.graph_theory.Path;
import sbrt.kernel.utilities.Util;

/**
 * Objects of this class are responsible for finding paths within a given
 * {@link DirectedGraph}. New paths may be generated from the same graph for
 * each set of nodes (from-to nodes).
 * <p>
 * For a reference of the algorithm used when searching, see
 * {@link #getPaths(java.lang.Object, java.lang.Object) }.
 *
 * @param <N> the class of the nodes on the graph.
 *
 */
public class PathFinder<N> {
	/**
	 * Every getPaths call overwrites the search fields below, so one finder must not run two
	 * searches at once.
	 */
	private final DirectedGraph<N> graph;
	/** The current node where we are looking for sub paths. */
	private N current;
	/** The current target that we're looking to reach. */
	private N sink;
	/**
	 * The nodes already visited in the backwards search from the sink. It
	 * starts with the nodes of the current path so the search never goes
	 * through them.
	 */
	private Set<N> visited;
	/**
	 * The nodes that can reach the {@link #sink} node without going through
	 * the current path.
	 */
	private Set<N> reachable;
	/**
	 * Always contains the currently found path (1st node, 2nd node...up to
	 * {@link #current}).
	 */
	private LinkedList<N> path;
	/**
	 * The nodes still to be expanded in the backwards search from the sink.
	 */
	private LinkedList<N> pending;
	/**
	 * The remaining successors for each node of the path that can lead to the
	 * sink node, still to be explored in the Depth First Search.
	 *
	 * Map<Node, Successors of this node>
	 */
	private Map<N, LinkedList<N>> successorsByNode;

	/**
	 * Creates the path finder.
	 *
	 * @param graph the graph where to search for paths.
	 *
	 * @throws NullPointerException if <code>graph</code> is <code>null</code>.
	 */
	public PathFinder(DirectedGraph<N> graph) {
		Util.nullCheck(graph);

		this.graph = graph;
	}

	/**
	 * Returns the graph used by this class.
	 *
	 * @return the graph the path finder operates on.
	 */
	public DirectedGraph<N> getGraph() {
		return graph;
	}

	/**
	 * Returns all the possible paths the graph by the finder contains. Only
	 * finds for paths from each node to each node. Creates a set of all the
	 * paths from each node to every other possible node, including loops. This
	 * method is calling {@link #getPaths(java.util.Collection, java.util.Collection) }.
	 *
	 * @return the paths.
	 */
	public List<Path<N>> getPaths() {
		// The same set is used as sources and sinks, so each node is also paired with itself, and
		// cycles such as [A, B, A] are included.
		Set<N> nodes = graph.getNodes();
		return getPaths(nodes, nodes);
	}

	/**
	 * Returns a set of all the possible paths from all the nodes at
	 * <code>sources</code> to all the nodes at <code>sinks</code> within the
	 * graph (with possibly intermediate nodes), including loops.
	 *
	 * @param sources the nodes from which to start searching.
	 * @param sinks the nodes where to end searching (destination nodes).
	 *
	 * @return the set of paths from each and every one of the <code>sources</code>
	 * to each one of the <code>sinks</code>.
	 *
	 * @throws IllegalArgumentException if either a source or sink node does not
	 * belong to this graph.
	 */
	public List<Path<N>> getPaths(Collection<? extends N> sources, Collection<? extends N> sinks) {
		// Results are grouped by source, then by sink, in the iteration order of both collections.
		List<Path<N>> paths = new LinkedList<Path<N>>();

		for (N source : sources) {
			for (N sink : sinks) {
				List<Path<N>> p = getPaths(source, sink);
				paths.addAll(p);
			}
		}

		return paths;
	}

	/**
	 * Finds all the paths from <code>source</code> to <code>sink</code> in the
	 * given
	 * {@linkplain #PathFinder(sbrt.kernel.math.graph_theory.DirectedGraph) graph}.
	 * <p>
	 * The search is a Depth First Search starting at <code>source</code>. At
	 * each node of the current path, only the successors that can still reach
	 * <code>sink</code> without going through the current path are explored.
	 *
	 * @param source the node where to start searching for paths.
	 * @param sink the sink node where the paths should end.
	 *
	 * @return the paths found from <code>source</code> to <code>sink</code>,
	 * and empty collection if no valid path could be contructed.
	 *
	 * @throws IllegalArgumentException if either a source or sink node does not
	 * belong to this graph.
	 */
	public <T extends N, S extends N> List<Path<N>> getPaths(T source, S sink) {
		// Both are checked before any search field is reset, so a rejected call leaves the
		// previous state untouched.
		if (!graph.isNode(source)) {
			throw new IllegalArgumentException("Node does not exist: " + source);
		}
		if (!graph.isNode(sink)) {
			throw new IllegalArgumentException("Node does not exist: " + sink);
		}

		/*
		 * This will be our final collection of paths at the end of the search.
		 */
		List<Path<N>> paths = new LinkedList<Path<N>>(); //dynamic for more additions and more iterations

		// Step 1 sets up, step 2 keeps the successors of current that can still reach the sink,
		// and step 3 explores one of them. Step 3 returns 2 after moving down, 3 after storing a
		// path or moving back, and 0 once the source has no successors left.
		int step = 1;
		while (step != 0) { // 0 means the search is done
			//each step actively modifies the inner structures and returns to step the next action
			switch (step) {
				case 1:
					step = doStep1(source, sink);
					break;
				case 2:
					step = doStep2();
					break;
				case 3:
					step = doStep3(paths);
					break;
			}
		}

		return paths;
	}

	/**
	 * Returns the total number of paths between every pair of nodes in the
	 * given graph.
	 *
	 * @return the number of paths.
	 */
	public int paths() {
		// Counting builds every path, so it costs as much as getPaths.
		Set<N> nodes = graph.getNodes();
		return paths(nodes, nodes);
	}

	/**
	 * Returns the total number of paths from <code>sources</code> nodes to
	 * <code>sinks</code> nodes.
	 *
	 * @param sources the set of source nodes or start nodes for finding paths.
	 * @param sinks the set of target nodes or destination nodes for finding
	 * paths.
	 *
	 * @return the number of paths.
	 */
	public int paths(Collection<? extends N> sources, Collection<? extends N> sinks) {
		int p = 0;
		for (N source : sources) {
			for (N sink : sinks) {
				p += this.paths(source, sink);
			}
		}

		return p;
	}

	/**
	 * Finds how many paths from <code>source</code> to <code>sink</code> exist
	 * (see {@link #getPaths(java.lang.Object, java.lang.Object) }).
	 *
	 * @param source the source node to evaluate.
	 * @param sink the sink node to evaluate.
	 *
	 * @return the number of paths from <code>source</code> to
	 * <code>sink</code>.
	 *
	 * @throws IllegalArgumentException if either a source or sink node does not
	 * belong to this graph.
	 */
	public <T extends N, S extends N> int paths(T source, S sink) {
		Collection<Path<N>> paths = this.getPaths(source, sink);
		return paths.size();
	}

	/**
	 * Initializes the step variables to start a new search (current = source).
	 * The path starts with the source node.
	 */
	private int doStep1(N source, N sink) {
		// New structures for each search, so nothing from a previous source and sink pair carries
		// over.
		successorsByNode = new HashMap<N, LinkedList<N>>();
		pending = new LinkedList<N>();
		visited = new HashSet<N>();
		reachable = new HashSet<N>();
		path = new LinkedList<N>();

		current = source;
		this.sink = sink;
		path.add(current); //now it points to the last node

		return 2;
	}

	/**
	 * Finds all the successors of the node <code>current</code> that can
	 * reach the sink node without going through the current path. These are
	 * the successors that will be explored by
	 * {@link #doStep3(java.util.List) }.
	 * 
	 */
	private int doStep2() {
		//this set needs to keep only the nodes we can reach to the sink node
		//so if a path from here is valid it will contain a path from source to sink
		pending.clear();
		// Seeding visited with the path keeps the backward search off path nodes. Every kept
		// successor then reaches the sink through unused nodes, and no stored path repeats a node
		// apart from source equal to sink.
		visited.clear();
		reachable.clear();

		//we already visited all the nodes in the current path
		visited.addAll(path);

		//make sure that a node does not reach twice on its own road (add it as visited)
		//this is why we also needed to check in the path

		//add sink
		pending.add(sink);
		// The sink is marked even when it is on the path, as when source equals sink, so cycles
		// back to the source are still found. Example: with A->B and B->A, getPaths(A, A) gives
		// [A, B, A].
		visited.add(sink);
		reachable.add(sink);

		//find all the nodes that can lead to the sink node (predecessors traversal) without getting into an infinite loop
		while (!pending.isEmpty()) {
			// The order of removal doesn't matter; only the final reachable set is used.
			N node = pending.removeLast();
			Set<N> predecessors = graph.getPredecessors(node);

			for (N pred : predecessors) {
				if (!visited.contains(pred)) { //if it has not been previously visited then add
					pending.add(pred);
					visited.add(pred);
					reachable.add(pred);
				}
			}
		}

		// Recomputed at every move down, because a longer path blocks more nodes: a successor
		// usable from the parent may not be usable here.
		LinkedList<N> successors = new LinkedList<N>();

		//order is preserved. When a pop is done from the tail, we use the head if there's nothing at the tail
		for (N succ : graph.getSuccessors(current)) {
			if (reachable.contains(succ)) { //our final/current path (source -> current) can reach a sink node
				successors.add(succ);
			}
		}

		// Keyed by node; path nodes are distinct, so each list stays valid until the search moves
		// back past its node.
		this.successorsByNode.put(current, successors);

		return 3;
	}

	/**
	 * Explores the next pending successor of the current node. If it is the
	 * sink, the path is stored; otherwise it is added to the path. When the
	 * current node has no successors left, the search goes back to the
	 * previous node, finishing once the source node is exhausted.
	 */
	private int doStep3(List<Path<N>> paths) {
		LinkedList<N> currentSuccessors = successorsByNode.get(current);

		//if we are at the end of the search
		if (currentSuccessors.isEmpty()) {
			path.removeLast(); //point the previous node (don't test for emptiness, if it is empty then this would be an error)

			if (!path.isEmpty()) { //if we are not yet at the first node then
				// The previous node keeps its remaining successors in successorsByNode, computed
				// for this same path, so moving back goes to step 3 without redoing step 2.
				current = path.getLast(); //point the previous node
			} else { //otherwise we have done all the exploring there was
				return 0;
			}
		} else { //we still have nodes in this sub-path
			N next = currentSuccessors.removeLast(); //we will remove it in order to explore it (or maybe even add it to the path if we're lucky)

			// A path ends at its first arrival at the sink: the sink is stored but never pushed,
			// so no path passes through it.
			if (next.equals(sink)) { //if the next node is the sink then we can use the sub-path
				//add the path to our set with the right delimiters
				List<N> nodes = new ArrayList<N>(path.size() + 1); //the sink is not included
				nodes.addAll(path);
				nodes.add(next);
				Path<N> p = new Path<N>(nodes);
				paths.add(p);
			} else { //we have to keep digging (again)
				path.add(next); //add new linked node
				current = next; //jump to the next node, now it points to the last node
				return 2; //we are back where we were at the end of step 2
			}
		}

		return 3;
	}
}
