package sbrt.shell.text.math;

import sbrt.kernel.math.Interval;
import sbrt.shell.text.SimpleFormat;

//============================================================================

public interface IntervalFormat
    extends SimpleFormat<Interval>
{}

//============================================================================
