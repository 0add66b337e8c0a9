package sbrt.shell.text.math;

import sbrt.shell.text.Formatter;

//============================================================================

public interface CorrResultsFormatter<T>
    extends Formatter<T>
{}

//============================================================================
