/*
 * Enumerates the paths between every ordered pair of distinct nodes in a directed graph and passes
 * each path to a ResultsManager, with percent progress. setGraph must be called before run, which
 * wraps runProcess in the same start and stop handling as the cycle process. runProcess builds one
 * PathFinder for the whole graph and indexes a list copy of the nodes. For each (source, sink)
 * pair, computeResults records the found paths and advances the monitor by one.
 */
package sbrt.kernel.math.graph_theory.proc;

import java.util.ArrayList;
import java.util.List;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.graph_theory.DirectedGraph;
import sbrt.kernel.math.graph_theory.Path;
import sbrt.kernel.math.graph_theory.comp.PathFinder;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

public class PathIdProcess< N >
  implements MonitoredProcess< Path< N > > {

  private final PercentProgressMonitor progress;

  private DirectedGraph< N > graph;

  //****************************************************************************

  public PathIdProcess() {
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
      final String s = "The graph is null.";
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
      // Stops the monitor only if it is still running, so a failure during stop does not lead to a
      // second stop call.
      if ( !progress.stopped() ) {
        progress.stop();
      }

      throw e;
    }
  }

  //****************************************************************************

  private void runProcess( ResultsManager< Path< N > > resultsManager ) {
    final int n = graph.nodes();
    // The total counts all n*n pairs plus one, but the diagonal is skipped, so with 3 nodes the
    // total is 10, the loops add 6 and complete() finishes the count.
    progress.setTotal( n * n + 1 );

    final PathFinder< N > pf = new PathFinder<>( graph );
    // The copy gives index access, so source and sink can be told apart by position.
    final ArrayList< N > nodes = new ArrayList<>( graph.getNodes() );
    nodes.trimToSize();

    for ( int i = 0; i < n; i++ ) {
      final N source = nodes.get( i );

      for ( int j = 0; j < n; j++ ) {
        // A node is never paired with itself, so paths that start and end at the same node are not
        // searched here.
        if ( i == j ) {
          continue;
        }

        final N sink = nodes.get( j );
        computeResults( source, sink, pf, resultsManager );
      }
    }

    progress.complete();
  }

  //****************************************************************************

  private void computeResults(
    final N source,
    final N sink,
    final PathFinder< N > pathFinder,
    final ResultsManager< Path< N > > resultsManager ) {

    final List< Path< N > > paths = pathFinder.getPaths( source, sink );

    for ( Path< N > p : paths ) {
      resultsManager.addData( p );
    }

    progress.increment();
  }

}
