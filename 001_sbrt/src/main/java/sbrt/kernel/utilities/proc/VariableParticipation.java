package sbrt.kernel.utilities.proc;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sbrt.kernel.KernelProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.MathExpr;

/**
 * Determines all of the expressions that a variable is a part of.
 *
 * @param <E> the type of the expression.
 * @param <V> the type of the variable that participates in each expression.
 */
public class VariableParticipation<E extends MathExpr<V>, V>
implements KernelProcess<Map<V, List<E>>> {

    private Collection<E> expressions;

    /**
     * Constructs a VariableParticipation instance.
     */
    public VariableParticipation() { }

    /**
     * Sets the collection of expressions from which participation data is
     * accumulated. A copy of the collection is created.
     *
     * @param expressions the collection of expressions from which participation
     * data is accumulated.
     */
    public void setExprs(Collection<? extends E> expressions) {

        // Capacity is size + 1 with load factor 1, so every element fits without rehashing; for
        // example, 10 expressions give capacity 11. Duplicates by equals are dropped and
        // first-seen order is kept.
        int size = expressions.size() + 1;
        this.expressions = new LinkedHashSet<>(size, 1f);
        this.expressions.addAll(expressions);
    }

    private void checkState() {

        if (expressions == null) {

            String s = "The collection of expressions is null.";
            throw new IllegalStateException(s);
        }
    }

    @Override
    public void run(ResultsManager<Map<V, List<E>>> resultsManager) {

        checkState();

        // Variables stay in first-seen order, and each list keeps the order of the expressions.
        Map<V, List<E>> participation = new LinkedHashMap<>();

        // Accumulate participation data.

        for (E expr : expressions) {

            for (V var : expr.getVariables()) {

                // This local shadows the field of the same name; it is the list for one variable
                // only.
                List<E> expressions = participation.get(var);

                if (expressions == null) {

                    expressions = new LinkedList<>();
                    participation.put(var, expressions);
                }

                // An expression is added once per time getVariables yields the variable, so
                // repeated variables produce repeated entries.
                expressions.add(expr);
            }
        }

        // Return the participation data.

        resultsManager.addData(participation);
    }
}
