package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.utilities.Util;

/**
 * This class provides abstract minimal implementations for methods
 * defined by the interface <code>FluxCvComputer</code>.
 * <p>
 * Some of the methods in this class will throw an <code>
 * IllegalArgumentException</code> when any of the reaction names being passed
 * is not the name of a reaction in the provided fluxome's stoichiometry.
 *
 */
public abstract class AbstractCvComputer<F extends Fluxome> implements
        FluxCvComputer<F> {

    /**
     * The fluxome is fixed at construction and is the reference for every reaction name check in
     * this class.
     */
    private final F fluxome;

    /**
     * Constructs a <code>AbstractCvComputer</code> using the stoichiometry
     * from the specified <code>Fluxome</code>.
     *
     * @param fluxome The fluxome to be used in this class.  This argument is
     * mandatory, and may not be <code>null</code>.
     */
    public AbstractCvComputer(F fluxome) {
        Util.nullCheck(fluxome);
        this.fluxome = fluxome;
    }

    public F getFluxome() {
        return fluxome;
    }

    /*
    * Validation methods.
    */

    // Throws an <code>IllegalArgumentException</code> if the specified <code>
    // reactionName</code> is not the name of a reaction in the stoichiometry of
    // the fluxome used in this class.
    protected void checkRxnName(String reactionName) {
        if (!fluxome.isRxnName(reactionName)) {
            String s = "The reaction '" + reactionName
                    + "' does not exist in the fluxome provided.";
            throw new IllegalArgumentException(s);
        }
    }

    // Throws an <code>IllegalArgumentException</code> if any of the specified <code>
    // reactionNames</code> are not the names of a reaction in the stoichiometry of
    // the fluxome used in this class.
    protected void checkRxnNames(Collection<String> reactionNames) {
        for (String rxnName : reactionNames) {
            checkRxnName(rxnName);
        }
    }

    // Throws an <code>IllegalArgumentException</code> if the supplied <code>
    // MathExpr</code> object contains variables that are not reactions in the
    // stoichiometry of the fluxome used in this class.
    protected void checkRxnExpr(MathExpr<String> e) {
        // Every variable of the expression must be a reaction name of the fluxome.
        checkRxnNames(e.getVariables());
    }

    // Throws an <code>IllegalArgumentException</code> if the fluxome used in
    // this class does not accept the supplied <code>Interval</code> as a
    // constraint for the named reaction within the specified <code>tolerance
    // </code>.
    protected void checkFluxConstraint(Interval c, String rxnName, double tolerance) {
        // Whether the interval is acceptable within the tolerance is decided by the fluxome.
        if (!fluxome.isValid(c, rxnName, tolerance)) {
            String s = "The constraint '" + c + "' is illegal for: " + rxnName;
            throw new IllegalArgumentException(s);
        }
    }

    // Checks that the supplied <code>Interval</code> is not <code>null</code>.
    protected void checkRxnExprConstraint(Interval c) {
        Util.nullCheck(c);
    }

    // Throws an <code>IllegalArgumentException</code> if the supplied <code>
    // number</code> is not a regular number, i.e. it is <code>NaN</code> or
    // <code>infinitely large</code>.
    protected void checkNumber(double number) {
        // Any finite value passes, including zero and negative numbers.
        if (Double.isInfinite(number) || Double.isNaN(number)) {
            String s = "Invalid number: " + number;
            throw new IllegalArgumentException(s);
        }
    }

    // Translators methods.

    // Returns a <code>LinearComb</code> which represents the reaction in the
    // fluxome with the specified <code>reactionName</code>.  If the latter is
    // not actually the name of a reaction in the stoichiometry of the provided
    // fluxome, an exception will be thrown.
    protected LinearComb<String> getRxnExpr(String reactionName) {
        // The name is checked first, so no expression is built for an unknown reaction.
        checkRxnName(reactionName);
        return HashLinearComb.singleTerm(reactionName);
    }

    // Returns a <code>LinearComb</code> which represents the addition of all
    // specified <code>reactionNames</code>.  If any of the latter are not
    // actually names of reactions in the provided fluxome's stoichiometry, an
    // exception will be thrown.
    protected LinearComb<String> getRxnExpr(Collection<String> reactionNames) {
        // The LinkedHashSet drops duplicate names, so each reaction yields one term. It also keeps
        // first-seen order, so terms follow the caller's order.
        Set<String> s = new LinkedHashSet<String>(reactionNames);
        List<LinearComb.Term<String>> terms =
            new LinkedList<LinearComb.Term<String>>();
        for (String rxnName : s) {
            // Names are checked one at a time, and the first unknown name throws before any
            // expression is returned. An empty collection yields an expression with no terms.
            checkRxnName(rxnName);
            LinearComb.Term<String> term = new HashLinearComb.Term<String>(rxnName);
            terms.add(term);
        }
        return new HashLinearComb<String>(terms, 0, 0);
    }

    /*
     * Implementation of FluxCvComputer interface.
     */
    public void setRxnExprConstraints(
            Map<? extends MathExpr<String>, Interval> constraints) {
        // Entries are applied one at a time. If one throws, the constraints set from earlier
        // entries stay in effect.
        for (Entry<? extends MathExpr<String>, Interval> e : constraints.entrySet()) {
            setRxnExprConstraint(e.getKey(), e.getValue());
        }
    }

    public void setFluxConstraints(Map<String, Interval> fluxConstraints) {
        for (Entry<String, Interval> e : fluxConstraints.entrySet()) {
            setFluxConstraint(e.getKey(), e.getValue());
        }
    }

    public void restoreRxnExprConstraints(Collection<? extends MathExpr<String>> rxnNameExps) {
        for (MathExpr<String> e : rxnNameExps) {
            restoreRxnExprConstraint(e);
        }
    }

    public void restoreFluxConstraints(Collection<String> reactionNames) {
        for (String rxnName : reactionNames) {
            restoreFluxConstraint(rxnName);
        }
    }

    /**
     * Restores the bounds of every reaction name the fluxome reports.
     */
    public void restoreFluxConstraints() {
        restoreFluxConstraints(fluxome.getRxnNames());
    }
}
