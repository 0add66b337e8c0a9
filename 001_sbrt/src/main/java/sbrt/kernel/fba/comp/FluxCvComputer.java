package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.Map;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.MathExpr;

/**
 * Computers that keep their own copy of flux and reaction-expression constraints, starting from
 * the fluxome's. Setting a constraint replaces only this computer's copy, and restoring copies the
 * fluxome's constraint back. Restoring an expression the fluxome does not constrain removes it
 * entirely. The getters return maps that are not linked to internal state, and a missing
 * expression constraint falls back to the fluxome's.
 */
public interface FluxCvComputer<F extends Fluxome> {
  /**
   * Get the fluxome.
   */
  public F getFluxome();
  
  /**
   * Get a map of the reaction expression constraints set on this flux computer.
   * This is not a reference to any internal data.
   */
  public Map<? extends MathExpr<String>, Interval> getRxnExprConstraints();
  
  /**
   * Get a map of the flux constraints set on this flux computer. Each reaction
   * name is present in this fluxome. This is not a reference to any internal
   * data.
   */
  public Map<String, Interval> getFluxConstraints();
  
  /**
   * Get the constraint for the given rxn expression.
   * @param expr the rxn expression
   * @return the constraint
   * @throws InvalidReactionExpressionException if the expression is invalid or
   * uses a reaction not present in the fluxome
   */
  public Interval getRxnExprConstraint(MathExpr<String> expr);
  
  /**
   * Get the constraint for the given reaction.
   * @param reactionName the rxn name
   * @return the constraint
   * @throws NoSuchFluxException if the fluxome does not have the reaction
   */
  public Interval getFluxConstraint(String reactionName);
  
  /**
   * Set a new constraint for the given reaction. The fluxome's constraint can
   * be brought back with {@link #restoreFluxConstraint(String)}.
   * @param reactionName the reaction's ID
   * @param cap the constraint
   * @throws NoSuchFluxException if the fluxome does not have the reaction
   * @throws NullPointerException if the name or constraint is null
   */
  public void setFluxConstraint(String reactionName, Interval cap);
  
  /**
   * Set new constraints for a set of reactions. This is provided as a
   * convenience so that per-reaction changes do not have to be tracked when
   * changing many constraints.
   * @param constraints a map of reaction name-constraint pairs
   * @see #setFluxConstraint(String, Interval)
   * @throws NoSuchFluxException if a reaction is not present in its fluxome
   * @throws NullPointerException if the map, a name, or an interval is null
   */
  public void setFluxConstraints(Map<String, Interval> constraints);
  
  /**
   * Set a new constraint for the given rxn expression. The fluxome's
   * constraint can be brought back with
   * {@link #restoreRxnExprConstraint(MathExpr) manual restoration}.
   * @param expr the expression to constrain
   * @param constraint the constraint
   * @throws InvalidReactionExpressionException if the expression is invalid or
   * uses a reaction not present in the fluxome
   * @throws NullPointerException if the expression or constraint is null
   */
  public void setRxnExprConstraint(MathExpr<String> expr, Interval constraint);
  
  /**
   * Set new constraints for a set of reaction expressions. This is provided as
   * a convenience so that per-expression changes do not have to be tracked when
   * changing many constraints.
   * @param constraints a map of reaction expression-constraint pairs
   * @see #setRxnExprConstraint(MathExpr, Interval)
   * @throws InvalidReactionExpressionException if an expression is invalid or
   * uses a reaction not present in the fluxome
   * @throws NullPointerException if the map, an expression, or a constraint is
   * null
   */
  public void setRxnExprConstraints(Map<? extends MathExpr<String>, Interval> constraints);
  
  /**
   * Reset all flux constraints back to their fluxome's constraints.
   */
  public void restoreFluxConstraints();
  
  /**
   * Reset the constraint on the given reaction back to its fluxome's
   * constraint.
   * @param rxnName the reaction's ID
   * @throws NoSuchFluxException if the fluxome does not have the reaction
   */
  public void restoreFluxConstraint(String rxnName);
  
  /**
   * Restore a set of flux constraints. This is provided as a convenience so
   * that per-constraint restorations do not have to be tracked when changing
   * many reaction constraints.
   * @param rxnNames the reactions; each one must be in the fluxome
   * @see #restoreFluxConstraint(String)
   * @throws NoSuchFluxException if the fluxome does not have a reaction
   * @throws NullPointerException if the collection or a name is null
   */
  public void restoreFluxConstraints(Collection<String> rxnNames);
  
  /**
   * Reset all reaction expression constraints back to their fluxome's
   * constraints.
   */
  public void restoreRxnExprConstraints();
  
  /**
   * Reset the constraint on the given rxn expression back to its fluxome's
   * constraint. If none exists in the fluxome, the expression will simply be
   * removed from this flux computer's reaction-expression constraints.
   * @param expr the expression to constrain
   * @throws InvalidReactionExpressionException if the expression is invalid or
   * uses a reaction not present in the fluxome
   */
  public void restoreRxnExprConstraint(MathExpr<String> expr);
  
  /**
   * Restore a set of reaction-expression constraints. This is provided as a
   * convenience so that per-constraint restorations do not have to be tracked
   * when changing many expression constraints.
   * @param rxnExprs the expressions
   * @see #restoreRxnExprConstraint(MathExpr)
   * @throws NullPointerException if the collection or an expression is null
   */
  public void restoreRxnExprConstraints(Collection<? extends MathExpr<String>> rxnExprs);
}
