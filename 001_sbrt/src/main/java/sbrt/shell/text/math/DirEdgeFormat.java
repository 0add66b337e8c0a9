package sbrt.shell.text.math;

import sbrt.kernel.math.graph_theory.DirectedGraph;
import sbrt.shell.text.SimpleFormat;

//============================================================================

public interface DirEdgeFormat<N>
    extends SimpleFormat<DirectedGraph.Edge<N>>
{}

//============================================================================
