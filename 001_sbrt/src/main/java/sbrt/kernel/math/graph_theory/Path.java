package sbrt.kernel.math.graph_theory;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A path of N (target) nodes.
 * 
 * @param <N> the data type for the path's nodes.
 * 
 */
public class Path<N> {
	/**
	 * Never handed out directly; accessors return single nodes or fresh copies, so the sequence
	 * can't change after construction.
	 */
	private final N[] path;

	/**
	 * Instantiates a path. Node by node path will have the same order in which
	 * these are given from <code>path</code>.
	 *
	 * @param path the nodes to use for the sub-path <strong>p</strong>. Must
	 * not have any <code>null</code> object in them.
	 *
	 * @throws NullPointerException if either <code>path</code> has a
	 * <code>null</code> object inside it.
	 */
	public <T extends N> Path(T[] path) {
		// A generic array can't be created directly, so one is made with the runtime component
		// type of the given array.
		this.path = (N[]) Array.newInstance(path.getClass().getComponentType(), path.length);

		// Copied node by node, so later changes to the caller's array don't alter the path. An
		// empty array gives a path of 0 nodes.
		for (int i = 0; i < path.length; i++) {
			// Nulls are rejected so indexOf can call equals on every node.
			if (path[i] == null) {
				throw new NullPointerException("null node found at position: " + i);
			}
			this.path[i] = path[i];
		}
	}

	/**
	 * Instantiates a path. Node by node path will have the same order in which
	 * these are given from <code>path</code>.
	 *
	 * @param path the nodes to use for the sub-path <strong>p</strong>. Must
	 * not have any <code>null</code> object in them.
	 *
	 * @throws NullPointerException if either <code>path</code> has a
	 * <code>null</code> object inside it.
	 */
	public Path(Collection<? extends N> path) {
		// The array is sized from size() before iterating; nodes follow the collection's iteration
		// order.
		this.path = (N[]) Array.newInstance(commonClass(path), path.size());

		int index = 0;
		for (N node : path) {
			if (node == null) {
				throw new NullPointerException("null node found at position: " + index);
			}
			this.path[index++] = node;
		}
	}

	private static Class<?> commonClass(Collection<?> nodes) {
		Class<?> type = null;
		for (Object node : nodes) {
			if (node == null) {
				return Object.class;
			}
			if (type == null) {
				type = node.getClass();
			}
			while (!type.isAssignableFrom(node.getClass())) {
				type = type.getSuperclass();
			}
		}
		return type == null ? Object.class : type;
	}

	/**
	 * Returns the number of nodes this sub-path has.
	 *
	 * @return the sub-path's size.
	 */
	public int nodes() {
		return this.path.length;
	}

	/**
	 * Returns the node in a given position of this path.
	 *
	 * @param index the index of the node in the path.
	 *
	 * @return the node in index <code>index</code>.
	 *
	 * @throws IllegalArgumentException if <code>index</code> doesn't exist in
	 * the path.
	 */
	public N get(int index) {
		// Checked here so a bad index gives IllegalArgumentException rather than
		// ArrayIndexOutOfBoundsException.
		if (index < 0 || index >= path.length) {
			throw new IllegalArgumentException("out of bounds position: " + index);
		}

		return path[index];
	}

	/**
	 * Finds a node's position in this path.
	 *
	 * @param node the node to find.
	 *
	 * @return the node's position if it exists in this path, otherwise
	 * <code>-1</code>.
	 */
	public int indexOf(Object node) {
		for (int i = 0; i < path.length; i++) {
			// Returns the first match: in the loop path [A, B, A], indexOf(A) is 0. A null
			// argument gives -1.
			if (path[i].equals(node)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Checks whether <code>node</code> exists in this path.
	 *
	 * @param node the node to check.
	 *
	 * @return <code>true</code> if it exists in the path, otherwise
	 * <code>false</code>.
	 */
	public boolean contains(Object node) {
		if (this.indexOf(node) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an iterator through this path's nodes going from the first node
	 * to the last node (the same way they were fed into the constructor).
	 *
	 * @return the iterator through the nodes of this sub-path.
	 */
	public Iterator<N> iterator() {
		return new Iterator<N>() {
			private int index = 0;

			/**
			 * Moves to the next node in the sub-path.
			 *
			 * @return the next node in the sub-path.
			 *
			 * @throws NoSuchElementException if the next node is past the final
			 * node of the path.
			 */
			@Override
			public N next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}

				// Reads the current node, then moves the index on.
				return path[index++];
			}

			/**
			 * Checks whether there are more nodes in this path.
			 *
			 * @return <code>true</code> if there are more nodes in the
			 * sub-path, otherwise <code>false</code>.
			 */
			@Override
			public boolean hasNext() {
				if (index < path.length) {
					return true;
				}
				return false;
			}

			/**
			 * Throws an <code>UnsupportedOperationException</code> if invoked
			 * since this iterator should not have a remove node ability (the
			 * path can't be modified from an iterator).
			 *
			 * @throws UnsupportedOperationException always (if invoked).
			 */
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Dumps the path into an array (nodes will have the same order).
	 *
	 * @return the nodes in the path.
	 */
	public N[] toArray() {
		// A fresh array on each call, so writes to it don't reach the path. It has the same
		// runtime type as the stored array.
		N[] array = (N[]) Array.newInstance(path.getClass().getComponentType(), path.length);
		for (int i = 0; i < path.length; i++) {
			array[i] = path[i];
		}

		return (N[]) array; //the path should still be the same length as if it was generated (it will have all the nodes), so it should be sure to cast it to it
	}

    /**
     * Dumps the path into a list (nodes will have the same order).
     *
     * @return the nodes in the path.
     */
    public List<N> toList() {
        List<N> list = new ArrayList<N>(path.length);
        for (int i = 0; i < path.length; i++) {
            list.add(path[i]);
        }

        return list;
    }

	/**
	 * Indicates whether some other object is "equal to" this path. Paths are
	 * equal if they contain exactly the same nodes in the same order.
	 * 
	 * @param obj the reference object with which to compare.
	 * 
	 * @return <code>true</code> if both paths are equals, otherwise
	 * <code>false</code>.
	 * 
	 * @see Object#equals
	 * @see Object#getClass()
	 * @see #hashCode()
	 * @see sbrt.kernel.math.graph_theory.Path
	 */
	@Override
    public boolean equals(Object obj) {
		if (obj == this) { //if it's the same object then it's equal (no need to test anything further)
			return true;
		}
		if (!(obj instanceof Path)) { //if it's not a path, then not equal
			return false;
		}

		@SuppressWarnings("unchecked")
		Path<?> p = (Path<?>) obj; //this should be safe. All elements need to be tested anyway
		// Order matters: [A, B] and [B, A] are not equal. The instanceof test also accepts
		// subclasses of Path.
		return Arrays.equals(p.path, this.path); //all the elements must match
	}

	/**
	 * Returns a hash code value for this path's nodes.
	 * <p>
	 * The object's hash values are generated by calling
	 * <code>Arrays.hashCode(path)</code>. For details on generating the hash,
	 * see {@link Arrays#hashCode(java.lang.Object[]) }
	 *
	 * @return a hash code value for this path's nodes.
	 *
	 * @see Object#equals
	 * @see #equals(java.lang.Object)
	 */
	@Override
    public int hashCode() {
		return Arrays.hashCode(path); //relies on the nodes' hashCode()
	}

	/**
	 * Returns a representation of the path enclosed by brackets and with nodes
	 * separated by commas: e.g. [1, 2, 5, 6, 7, 8]. How nodes are represented
	 * within this object is determined by the particular object type.
	 *
	 * @return a string representation of the path <strong>p</strong>.
	 */
	@Override
    public String toString() {
		// deepToString also expands nodes that are themselves arrays.
		return Arrays.deepToString(path);
	}
}
