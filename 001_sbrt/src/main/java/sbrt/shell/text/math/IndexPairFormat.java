package sbrt.shell.text.math;

import sbrt.kernel.math.algebra.IndexPair;
import sbrt.shell.text.SimpleFormat;

//============================================================================

public interface IndexPairFormat<R,C>
    extends SimpleFormat<IndexPair<R,C>>
{}

//============================================================================
