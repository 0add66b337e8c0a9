package sbrt.shell.text.math;

import sbrt.kernel.math.LinearComb;

//============================================================================

public interface LinearCombFormat<V>
    extends MathExprFormat<LinearComb<V>,V>
{
    /**
     * This method should not throw exceptions (except for a null pointer
     * exception).
     */
    public String format(LinearComb<V> linearComb);

    /**
     * No exception restriction like the one stated for format is given for parse.
     */
    public LinearComb<V> parse(String text);
}
