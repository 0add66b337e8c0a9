/*
 * Enumerates cycles in a directed graph and passes each one to a ResultsManager while reporting
 * percent progress. setGraph must be called before run, which resets and starts the monitor and
 * then hands off to runProcess and computeResults. computeResults visits the nodes of the original
 * graph in turn and asks a PathFinder for paths from each node back to itself in a working graph.
 * After recording them, it replaces the working graph with a copy that lacks every edge touching
 * that node. Later searches therefore cannot pass through an already visited node, so a cycle is
 * reported only from the first of its nodes in iteration order.
 */
package sbrt.kernel.math.graph_theory.proc;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.graph_theory.DirectedGraph;
import sbrt.kernel.math.graph_theory.Path;
import sbrt.kernel.math.graph_theory.comp.PathFinder;
import sbrt.kernel.utilities.MutableProgressMonitor;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

public class CycleIdProcess<N>
  implements MonitoredProcess< Path< N > > {

  /**
   * Written only by this process; callers get the read-only view from getProgress.
   */
  private final PercentProgressMonitor progress;

  private DirectedGraph< N > graph;

  //****************************************************************************

  public CycleIdProcess() {
    progress = new PercentProgressMonitor();
  }

  //****************************************************************************

  public void setGraph( DirectedGraph< N > graph ) {
    Util.nullCheck( graph );
    this.graph = graph;
  }

  //****************************************************************************

  private void checkState() {
    if ( graph == null ) {
      final String s = "No graph was provided.";
      throw new IllegalStateException( s );
    }
  }

  //****************************************************************************

  @Override
  public ProgressMonitor getProgress() {
    return progress.asUnmodifiable();
  }

  //****************************************************************************

  @Override
  public void run( ResultsManager< Path< N > > resultsManager ) {
    checkState();

    try {
      progress.resetCount();
      progress.start();

      runProcess( resultsManager );

      progress.stop();

    }
    catch ( RuntimeException e ) {
      // The monitor may already be stopped if the failure came from the stop call itself, so it is
      // stopped only when still running before the exception is rethrown.
      if ( !progress.stopped() ) {
        progress.stop();
      }

      throw e;
    }
  }

  //****************************************************************************

  private void runProcess( ResultsManager< Path< N > > resultsManager ) {
    final int n = graph.nodes();
    // One increment per node plus one left for complete(); with 4 nodes the total is 5, the loop
    // adds 4 and complete() finishes the count.
    progress.setTotal( n + 1 );

    computeResults( progress, resultsManager );

    progress.complete();
  }

  //****************************************************************************

  private void computeResults(
    final MutableProgressMonitor pm,
    final ResultsManager< Path< N > > resultsManager ) {

    DirectedGraph< N > tempGraph = graph;
    // Iterates the original graph's nodes, not tempGraph's, so every node is visited even after
    // earlier removals have changed the working graph.
    for ( N n : graph.getNodes() ) {
      List< Path< N > > cycles = getCycles( n, tempGraph );
      recordResults( cycles, resultsManager );
      // Drops the list reference before a new working graph is built, so both are not held at
      // once.
      cycles = null;

      tempGraph = removeNode( n, tempGraph );

      pm.increment();
    }
  }

  //****************************************************************************

  private void recordResults(
    final List< Path< N > > cycles, final ResultsManager< Path< N > > rm ) {

    for ( Path< N > p : cycles ) {
      rm.addData( p );
    }
  }

  //****************************************************************************

  private List< Path< N > > getCycles(
    final N node,
    final DirectedGraph< N > graph ) {

    // A node absent from the working graph yields an empty list and is not passed to PathFinder.
    if ( !graph.isNode( node ) ) {
      return Collections.emptyList();
    }

    final PathFinder< N > pathFinder = new PathFinder<>( graph );
    return pathFinder.getPaths( node, node );
  }

  //****************************************************************************

  private DirectedGraph< N > removeNode(
    final N node,
    final DirectedGraph< N > dg ) {

    final Set< DirectedGraph.Edge< N > > edges = dg.getEdges();

    // With load factor 1.0 and room for one more than every existing edge, the set never needs to
    // resize while it is filled.
    final int capacity = edges.size() + 1;
    final Set< DirectedGraph.Edge< N > > newEdges =
      new LinkedHashSet<>( capacity, 1.0f );

    for ( DirectedGraph.Edge< N > e : edges ) {
      // Each edge for which hasNode is true is left out; the new graph is built only from the
      // remaining edges.
      if ( !e.hasNode( node ) ) {
        newEdges.add( e );
      }
    }

    return new DirectedGraph<>( newEdges );
  }

}
