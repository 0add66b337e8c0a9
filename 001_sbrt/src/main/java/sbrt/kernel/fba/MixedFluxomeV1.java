package sbrt.kernel.fba;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.algebra.DoubleMatrix;
import sbrt.kernel.math.algebra.HashMatrix;
import sbrt.kernel.math.algebra.MatrixMultiplier;
import sbrt.kernel.math.algebra.RowOrTreeMatrix;
import sbrt.kernel.math.algebra.SmdMatrix;
import sbrt.kernel.math.algebra.SparseDoubleMatrix;
import sbrt.kernel.math.algebra.SparseDoubleMatrixWrap;
import sbrt.kernel.utilities.And;
import sbrt.kernel.utilities.Or;
import sbrt.kernel.utilities.Util;

/**
 * A handler for mixed fluxome. It stores the reactions and the catalysts required for them, and also
 * the flux constraints. It allows updating the flux constraints and provides methods to obtain the rxns.
 */
public final class MixedFluxomeV1 implements MixedFluxome
{
    
    private final Map<String, IrrevRxn> irrevRxns;
    
    private final Map<String, RevRxn> revRxns;

    private final Map<String, SourceRxn> sourceRxns;
    
    private final Map<String, SinkRxn> sinkRxns;
    
    private final Map<String, RevExchRxn> revExchRxns;
    
    private final Map<String, Or<And<String>>> catalysts;
    
    private final FluxConstraints constraints;
    
    /**
     * Number of constraints supplied by the caller through replaceConstraints; zero when only
     * defaults are in place.
     */
    private int addedConstraints;
    
    // There are no chemical reactions requiring catalysts.
    private static final Or<And<String>> emptyRule;
    static {
        // An Or over no And terms. It is the rule returned for reactions that need no catalyst.
        Set<And<String>> s = Collections.emptySet();
        emptyRule = new Or<And<String>>(s);
    }
    
    public static final Interval IRREV = new Interval(0, Double.POSITIVE_INFINITY);

    public static final Interval REV = 
        new Interval(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    
    public static final Interval OFF = new Interval(0, 0);
    
    /**
     * Used by replaceConstraints. The reaction and catalyst maps are copied into new TreeMaps, so
     * the two fluxomes share reaction and rule objects but not the maps themselves. Only the
     * constraints differ.
     */
    private MixedFluxomeV1(MixedFluxomeV1 fluxome, FluxConstraints fluxConstraints,
        double constraintTolerance)
    {
        irrevRxns = new TreeMap<String, IrrevRxn>();
        irrevRxns.putAll(fluxome.irrevRxns);
        revRxns = new TreeMap<String, RevRxn>();
        revRxns.putAll(fluxome.revRxns);
        sourceRxns = new TreeMap<String, SourceRxn>();
        sourceRxns.putAll(fluxome.sourceRxns);
        sinkRxns = new TreeMap<String, SinkRxn>();
        sinkRxns.putAll(fluxome.sinkRxns);
        revExchRxns = new TreeMap<String, RevExchRxn>();
        revExchRxns.putAll(fluxome.revExchRxns);
        catalysts = new TreeMap<String, Or<And<String>>>();
        catalysts.putAll(fluxome.catalysts);
        constraints = makeConstraints(fluxConstraints, constraintTolerance);
    }
    
    /**
     * 
     * @param rxns keys must be reaction names
     * @param catalysts
     */
    public MixedFluxomeV1(Map<String, ? extends ChemRxn> rxns, 
        Map<String, Or<And<String>>> catalysts)
    {
        irrevRxns = new TreeMap<String, IrrevRxn>();
        revRxns = new TreeMap<String, RevRxn>();
        sourceRxns = new TreeMap<String, SourceRxn>();
        sinkRxns = new TreeMap<String, SinkRxn>();
        revExchRxns = new TreeMap<String, RevExchRxn>();
        this.catalysts = new TreeMap<String, Or<And<String>>>();
        // setRxns must run before setCatalysts, which checks each rule's reaction against the
        // internal maps. It must also run before the default constraints, which are built from all
        // five maps.
        setRxns(rxns);
        setCatalysts(catalysts);
        constraints = makeDefaultConstraints();
    }
    
    /**
     * 
     * @param rxns keys must be reaction names
     */
    public MixedFluxomeV1(Map<String, ? extends ChemRxn> rxns) {
        irrevRxns = new TreeMap<String, IrrevRxn>();
        revRxns = new TreeMap<String, RevRxn>();
        sourceRxns = new TreeMap<String, SourceRxn>();
        sinkRxns = new TreeMap<String, SinkRxn>();
        revExchRxns = new TreeMap<String, RevExchRxn>();
        catalysts = new TreeMap<String, Or<And<String>>>();
        setRxns(rxns);
        constraints = makeDefaultConstraints();
    }

    private void setCatalysts(Map<String, Or<And<String>>> catalysts) {
        for (Map.Entry<String, Or<And<String>>> e : catalysts.entrySet()) {
            String rxnName = e.getKey();
            Or<And<String>> catRules = e.getValue();
            Util.nullCheck(catRules);
            // Catalyst rules may only name internal reactions. Exchange reactions and unknown
            // names are rejected, which is why the reaction maps must be filled first.
            if (!irrevRxns.containsKey(rxnName) && !revRxns.containsKey(rxnName)) {
                String s = "An internal reaction named '" + rxnName + "' does not exist.";
                throw new IllegalArgumentException(s);
            }
            this.catalysts.put(rxnName, catRules);
        }
    }
    
    /**
     * 
     * @param rxns keys must be reaction names
     */
    private void setRxns(Map<String, ? extends ChemRxn> rxns) {
        for (Map.Entry<String, ? extends ChemRxn> e : rxns.entrySet()) {
            String name = e.getKey();
            ChemRxn rxn = e.getValue();
            Util.nullCheck(name);
            Util.nullCheck(rxn);
            // Each reaction is filed in exactly one map by its runtime type. The first matching
            // instanceof wins, and any other ChemRxn type is rejected.
            if (rxn instanceof IrrevRxn) {
                irrevRxns.put(name, (IrrevRxn)rxn);
            } else if (rxn instanceof RevRxn) {
                revRxns.put(name, (RevRxn)rxn);
            } else if (rxn instanceof SourceRxn) {
                sourceRxns.put(name, (SourceRxn)rxn);
            } else if (rxn instanceof SinkRxn) {
                sinkRxns.put(name, (SinkRxn)rxn);
            } else if (rxn instanceof RevExchRxn) {
                revExchRxns.put(name, (RevExchRxn)rxn);
            } else {
                String s = "Invalid reaction type: " + rxn.getClass().getCanonicalName();
                throw new IllegalArgumentException(s);
            }
        }
    }

    /**
     * @return for each reaction, its default bound
     */
    private Map<String, Interval> getDefaultConstraints() {
        // Defaults: irreversible reactions and sinks get [0, +inf) and reversible reactions are
        // unbounded. Sources and reversible exchanges are set to [0, 0], so nothing enters the
        // system until a constraint opens an exchange.
        Map<String, Interval> fluxConsts = new TreeMap<String, Interval>();
        for (String rxnName : irrevRxns.keySet()) fluxConsts.put(rxnName, IRREV);
        for (String rxnName : revRxns.keySet()) fluxConsts.put(rxnName, REV);
        for (String rxnName : sourceRxns.keySet()) fluxConsts.put(rxnName, OFF);
        for (String rxnName : sinkRxns.keySet()) fluxConsts.put(rxnName, IRREV);
        for (String rxnName : revExchRxns.keySet()) fluxConsts.put(rxnName, OFF);
        return fluxConsts;
    }

    private FluxConstraints makeDefaultConstraints() {
        Map<String, Interval> fluxConsts = getDefaultConstraints();
        Map<MathExpr<String>, Interval> exprConsts = Collections.emptyMap();
        addedConstraints = 0;
        return new FluxConstraints(fluxConsts, exprConsts);
    }
    
    private FluxConstraints makeConstraints(FluxConstraints constraints, double tolerance) {
        // Counts the caller's constraints, not the defaults filled in below. A fluxome built with
        // defaults only reports zero.
        addedConstraints = constraints.total();
        Map<String, Interval> prov = constraints.getFluxConstraints();
        // Names are checked before validation, since isValid itself throws on an unknown name.
        checkRxnNames(prov.keySet());
        // Start from the defaults, so that a reaction without a supplied bound keeps the default
        // for its type. Each supplied bound then replaces its default.
        Map<String, Interval> fluxConsts = getDefaultConstraints();
        for (Map.Entry<String, Interval> e : prov.entrySet()) {
            String rxnName = e.getKey();
            Interval c = e.getValue();
            if (!isValid(c, rxnName, tolerance)) {
                String s = "The flux constraint '" + c + "' is not valid for: " + rxnName;
                throw new IllegalArgumentException(s);
            }
            fluxConsts.put(e.getKey(), c);
        }
        Map<MathExpr<String>, Interval> exprConsts = constraints.getExprConstraints();
        for (Map.Entry<MathExpr<String>, Interval> e : exprConsts.entrySet()) {
            // Every variable in an expression constraint must be a reaction name of this fluxome.
            checkRxnNames(e.getKey().getVariables());
            // A null bound for an expression is rejected with a NullPointerException, naming the
            // expression.
            if (e.getValue() == null) {
                String s = "The constraint for " + e.getKey() + " is null.";
                throw new NullPointerException(s);
            }
        }
        return new FluxConstraints(fluxConsts, exprConsts);
    }
    
    public void checkRxnNames(Collection<String> rxnNames) {
        for (String name : rxnNames) checkRxnName(name);
    }

    public void checkRxnName(String reactionName) {
        if (!isRxnName(reactionName)) {
            String s = "A reaction named '" + reactionName + "' does not exist.";
            throw new IllegalArgumentException(s);
        }
    }
    
    public void checkCatalyst(String catalyst) {
        if (!isCatalyst(catalyst)) {
            String s = "A catalyst named '" + catalyst + "' does not exist.";
            throw new IllegalArgumentException(s);
        }
    }
    
    /**
     * Returns a new fluxome with the same reactions and catalysts as this one,
     * but with the specified constraints.
     * @param fluxConstraints
     * @return a new fluxome with the same reactions and catalysts
     */
    public MixedFluxomeV1 replaceConstraints(FluxConstraints fluxConstraints,
        double constraintTolerance) {
        return new MixedFluxomeV1(this, fluxConstraints, constraintTolerance);
    }

    public FluxConstraints getConstraints() {
        return constraints;
    }
    
    /**
     * @return returns all flux constraints, except variable expressions
     */
    public Map<String, Interval> getFluxConstraints() {
        return constraints.getFluxConstraints();
    }
    
    /**
     * 
     * @param reactionName must be a reaction name
     * @return the flux constraint, constant
     */
    public Interval getFluxConstraint(String reactionName) {
        // Unknown names throw. Every known reaction has a flux constraint, since defaults cover
        // all five maps.
        checkRxnName(reactionName);
        return constraints.getConstraint(reactionName);
    }
    
    /**
     * Obtain a constraint for an expression of reactions names.
     * @param rxnNameExpr an expression where the variables are reaction names
     * @return the constraint for the expression, or an unbounded range if there is none
     */
    public Interval getRxnExprConstraint(MathExpr<String> rxnNameExpr) {
        checkRxnNames(rxnNameExpr.getVariables());
        Interval c = constraints.getConstraint(rxnNameExpr);
        // An expression without a stored constraint is reported as unbounded (REV).
        if (c != null) return c;
        return REV;
    }

    /**
     * Returns all exchange reactions that exist in this fluxome.
     * @return all exchange reactions that exist in this fluxome
     */
    public Map<String, ExchangeRxn> getExchangeRxns() {
        Map<String, ExchangeRxn> m = new TreeMap<String, ExchangeRxn>();
        m.putAll(sourceRxns);
        m.putAll(sinkRxns);
        m.putAll(revExchRxns);
        return m;
    }
    
    public Map<String, ChemRxn> getCatalyzedRxns(String catalyst) {
        Map<String, ChemRxn> m = new TreeMap<String, ChemRxn>();
        for (Map.Entry<String, Or<And<String>>> e : catalysts.entrySet()) {
            String rxnName = e.getKey();
            Or<And<String>> catRules = e.getValue();
            // One And containing the catalyst is enough to count the reaction, hence the break.
            for (And<String> and : catRules) {
                if (and.contains(catalyst)) {
                    m.put(rxnName, getInternalRxn(rxnName));
                    break;
                }
            }
        }
        // An unknown catalyst is an error here, whereas getCatalyzedRxnNames returns an empty set
        // for it.
        if (m.isEmpty()) {
            String s = "The catalyst '" + catalyst + "' does not exist in this fluxome.";
            throw new IllegalArgumentException(s);
        }
        return m;
    }

    /**
     * Returns all reactions that exist in this fluxome.
     * @return  all reactions that exist in this fluxome
     */
    public Map<String, ChemRxn> getRxns() {
        Map<String, ChemRxn> m = new TreeMap<String, ChemRxn>();
        // The five maps never share a key, so putAll adds every reaction and none overwrites
        // another.
        m.putAll(irrevRxns);
        m.putAll(revRxns);
        m.putAll(sourceRxns);
        m.putAll(sinkRxns);
        m.putAll(revExchRxns);
        return m;
    }
    
    /**
     * 
     * @param rxnNames each reaction name in this collections must exist in this fluxome
     * @return a TreeMap where the keys are rxnNames and the values are the reactions with those names
     */
    public Map<String, ChemRxn> getRxns(Collection<String> rxnNames) {
        Map<String, ChemRxn> rxns = new TreeMap<String, ChemRxn>();
        for (String rxnName : rxnNames) {
            rxns.put(rxnName, getRxn(rxnName));
        }
        return rxns;
    }
    
    /**
     * Returns the reaction with the specified name.
     * @param reactionName
     * @return the reaction with the specified name
     * @throws IllegalArgumentException if the specified reaction does not exist
     */
    public ChemRxn getRxn(String reactionName) {
        // The search order cannot change the result, since setRxns puts each name into exactly one
        // map.
        ChemRxn rxn = irrevRxns.get(reactionName);
        if (rxn != null) {
            return rxn;
        } 
        rxn = revRxns.get(reactionName);
        if (rxn != null) {
            return rxn;
        }
        rxn = sourceRxns.get(reactionName);
        if (rxn != null) {
            return rxn;
        } 
        rxn = sinkRxns.get(reactionName);
        if (rxn != null) {
            return rxn;
        } 
        rxn = revExchRxns.get(reactionName);
        if (rxn != null) {
            return rxn;
        } 
        String s = "A reaction named '" + reactionName + "' does not exist.";
        throw new IllegalArgumentException(s);
    }

    /**
     * Returns the exchange reaction with the specified name.
     * @param reactionName
     * @return the exchange reaction with the specified name
     * @throws IllegalArgumentException if the specified reaction does not exist
     */
    public ExchangeRxn getExchangeRxn(String reactionName) {
        ExchangeRxn rxn = sourceRxns.get(reactionName);
        if (rxn != null) {
            return rxn;
        } 
        rxn = sinkRxns.get(reactionName);
        if (rxn != null) {
            return rxn;
        } 
        rxn = revExchRxns.get(reactionName);
        if (rxn != null) {
            return rxn;
        }
        String s = "A reaction named '" + reactionName + "' does not exist.";
        throw new IllegalArgumentException(s);
    }
    
    /**
     * Returns the internal reaction with the specified name.
     * @param reactionName
     * @return the internal reaction with the specified name
     * @throws IllegalArgumentException if the specified reaction does not exist
     */
    public ChemRxn getInternalRxn(String reactionName) {
        ChemRxn rxn = irrevRxns.get(reactionName);
        if (rxn != null) {
            return rxn;
        } 
        rxn = revRxns.get(reactionName);
        if (rxn != null) {
            return rxn;
        }
        String s = "A reaction named '" + reactionName + "' does not exist.";
        throw new IllegalArgumentException(s);
    }

    /**
     * Get all reactions are catalyzed by the specified catalyst
     * @param catalyst
     * @return the names of the reactions catalyzed by the catalyst
     */
    public Set<String> getCatalyzedRxnNames(String catalyst) {
        Set<String> names = new TreeSet<String>();
        for (Map.Entry<String, Or<And<String>>> e : catalysts.entrySet()) {
            for (And<String> and : e.getValue()) {
                if (and.contains(catalyst)) {
                    names.add(e.getKey());
                    break;
                }
            }
        }
        return names;
    }    
    
    /**
     * Returns the names of all the reactions that exist in this fluxome. 
     * @return the names of all the reactions that exist in this fluxome 
     */
    public Set<String> getRxnNames() {
        Set<String> s = new TreeSet<String>();
        s.addAll(irrevRxns.keySet());
        s.addAll(revRxns.keySet());
        s.addAll(sourceRxns.keySet());
        s.addAll(sinkRxns.keySet());
        s.addAll(revExchRxns.keySet());
        return s;
    }
    
    /**
     * Returns the names of all the internal reactions that exist in this fluxome.
     * @return the names of all the internal reactions that exist in this fluxome
     */
    public Set<String> getInternalRxnNames() {
        Set<String> s = new TreeSet<String>();
        s.addAll(irrevRxns.keySet());
        s.addAll(revRxns.keySet());
        return s;
    }
    
    /**
     * Obtain a map of all internal reactions, where reaction names are keys and
     * reactions are the corresponding values. It contains all reaction names 
     * obtainable from getInternalRxnNames() and no others.
     * @return a map of all internal reactions, where reaction names are keys
     * and reactions are the corresponding values
     */
    public Map<String, ChemRxn> getInternalRxns() {
        Map<String, ChemRxn> m = new TreeMap<String, ChemRxn>();
        m.putAll(irrevRxns);
        m.putAll(revRxns);
        return m;
    }

    /**
     * Returns the names of all the exchange reactions that exist in this fluxome. 
     * @return the names of all the exchange reactions that exist in this fluxome 
     */
    public Set<String> getExchangeRxnNames() {
        Set<String> s = new TreeSet<String>();
        s.addAll(sourceRxns.keySet());
        s.addAll(sinkRxns.keySet());
        s.addAll(revExchRxns.keySet());
        return s;
    }
    
    /**
     * 
     * @param rxnNames the names of exchange reactions in this fluxome, otherwise
     * an IllegalArgumentException is thrown
     * @return a map of exchange reaction names to their respective reactions
     */
    public Map<String, ExchangeRxn> getExchangeRxns(Collection<String> rxnNames) {
        Map<String, ExchangeRxn> m = new TreeMap<String, ExchangeRxn>();
        for (String name : rxnNames) {
            ExchangeRxn rxn = getExchangeRxn(name);
            m.put(name, rxn);
        }
        return m;
    }
    
    /**
     * Returns the number of reactions.
     * @return the number of reactions
     */
    public int rxns() {
        return internalRxns() + exchangeRxns();
    }
    
    /**
     * Returns the number of internal reactions.
     * @return the number of internal reactions
     */
    public int internalRxns() {
        return irrevRxns.size() + revRxns.size();
    }
    
    
    /**
     * Returns the number of exchange reactions.
     * @return the number of exchange reactions
     */
    public int exchangeRxns() {
        return sourceRxns.size() + sinkRxns.size() + revExchRxns.size();
    }
    
    /**
     * 
     * @return the number of flux constraints added to this fluxome
     * (keys or expressions).
     */
    public int addedConstraints()
    {
        return addedConstraints;
    }
    
    /**
     * 
     * @return the number of different catalysts required for the reactions in this
     * fluxome.
     */
    public int catalysts()
    {
        return getCatalysts().size();
    }
    
    /**
     * Returns the number of distinct species.
     * @return the number of distinct species
     */
    public int species() {
        return getSpecies().size();
    }

    /**
     * Returns the names of all catalysts.
     * @return the names of all catalysts
     * @see catalysts()
     */
    public Set<String> getCatalysts() {
        Set<String> cats = new TreeSet<String>();
        // A catalyst is any name appearing in any alternative of any rule, so catalysts() counts
        // distinct names across all rules.
        for (Or<And<String>> or : catalysts.values()) {
            for (And<String> and : or) {
                cats.addAll(and.getConditions());
            }
        }
        return cats;
    }
    
    /**
     * Returns all distinct species that participate in the reactions.
     * @return all distinct species that participate in the reactions
     */
    public Set<String> getSpecies() {
        Set<String> s = new TreeSet<String>();
        s.addAll(getSpecies(irrevRxns.values()));
        s.addAll(getSpecies(revRxns.values()));
        s.addAll(getSpecies(sourceRxns.values()));
        s.addAll(getSpecies(sinkRxns.values()));
        s.addAll(getSpecies(revExchRxns.values()));
        return s;
    }
    
    private Set<String> getSpecies(Collection<? extends ChemRxn> rxns) {
        Set<String> s = new TreeSet<String>();
        for (ChemRxn r : rxns) {
            s.addAll(r.getReactants().getVariables());
            s.addAll(r.getProducts().getVariables());
        }
        return s;
    }
    
    /**
     * Determines whether a particular string is a species name. A species name is any
     * variable in the left or right hand side of a reaction.
     * @param s
     * @return true if s is a species name, otherwise false
     */
    public boolean isSpecies(String s) {
        if (isSpecies(s, irrevRxns.values())) return true;
        if (isSpecies(s, revRxns.values())) return true;
        if (isSpecies(s, sourceRxns.values())) return true;
        if (isSpecies(s, sinkRxns.values())) return true;
        if (isSpecies(s, revExchRxns.values())) return true;
        return false;
    }
    
    private boolean isSpecies(String s, Collection<? extends ChemRxn> rxns) {
        for (ChemRxn rxn : rxns) {
            if (rxn.getReactants().hasVariable(s)) return true;
            if (rxn.getProducts().hasVariable(s)) return true;
        }
        return false;
    }
    
    /**
     * Determines whether a particular string is a catalyst name. 
     * @param s
     * @return true if s is a catalyst name, otherwise false
     */
    public boolean isCatalyst(String s) {
        for (Or<And<String>> or : catalysts.values()) {
            for (And<String> and : or) {
                if (and.contains(s)) return true;
            }
        }
        return false;
    }
    
    /**
     * Determines whether a particular string is a reaction name. 
     * @param s
     * @return true if s is a reaction name, otherwise false
     */
    public boolean isRxnName(String s) {
        if (irrevRxns.containsKey(s)) return true;
        if (revRxns.containsKey(s)) return true;
        if (sourceRxns.containsKey(s)) return true;
        if (sinkRxns.containsKey(s)) return true;
        if (revExchRxns.containsKey(s)) return true;
        return false;
    }
    
    /**
     * Determines whether a particular string is an internal reaction name. 
     * @param s
     * @return true if s is an internal reaction name, otherwise false
     */
    public boolean isInternalRxnName(String s) {
        if (irrevRxns.containsKey(s)) return true;
        if (revRxns.containsKey(s)) return true;
        return false;
    }
    
    /**
     * Determines whether a particular string is an exchange reaction name. 
     * @param s
     * @return true if s is an exchange reaction name, otherwise false
     */
    public boolean isExchangeRxnName(String s) {
        if (sourceRxns.containsKey(s)) return true;
        if (sinkRxns.containsKey(s)) return true;
        if (revExchRxns.containsKey(s)) return true;
        return false;
    }
    
    /**
     * Determines whether all the strings in a collection are reaction names. 
     * @param c
     * @return true if the strings are reaction names
     */
    public boolean areRxnNames(Collection<String> c) {
        for (String s : c) {
            if (!isRxnName(s)) return false;
        }
        return true;
    }
    
    /**
     * @param c flux constraint
     * @param rxnName reaction name
     * @param tolerance must be at least zero
     * @return true if c is valid for reaction rxnName, otherwise false. A range
     * specification is not valid if: 1) its lower bound is infinity; 2) if reaction rxnName
     * is an irreversible reaction and the lower bound is less than -tolerance;
     * 3) if reaction rxnName is reversible and the upper bound is negative infinity.
     */
    public boolean isValid(Interval c, String rxnName, double tolerance) {
        checkRxnName(rxnName);
        checkTolerance(tolerance);
        // Reversible reactions and reversible exchanges may take either sign. Only a bound that
        // admits no flux is rejected here: a lower bound of +infinity or an upper bound of
        // -infinity.
        if (revRxns.containsKey(rxnName) || revExchRxns.containsKey(rxnName)) {
            if (c.getLower() == Double.POSITIVE_INFINITY) return false;
            if (c.getUpper() == Double.NEGATIVE_INFINITY) return false;
            return true;
        } else {
            if (c.getLower() == Double.POSITIVE_INFINITY) return false;
            // Every other kind, including sources and sinks, carries flux in one direction only.
            // The lower bound may go below zero only by the tolerance: with tolerance 0.001, a
            // lower bound of -0.0005 is valid and -0.002 is not.
            if (c.getLower() >= -1 * tolerance) return true;
            else return false;
        }
    }

    private void checkTolerance(double tolerance) {
        // Zero is allowed. Negative, infinite and NaN tolerances are rejected.
        if (tolerance < 0 || Double.isInfinite(tolerance) || Double.isNaN(tolerance)) {
            String s = "Invalid tolerance: " + tolerance;
            throw new IllegalArgumentException(s);
        }
    }
    
    /**
     * Returns the stoichiometric matrix for the reactions.
     * @return the stoichiometric matrix for the reactions
     */
    public SparseDoubleMatrix<String, String> getStoichMatrix() {
        int rows = species() + 1;
        int cols = rxns() + 1;
        SmdMatrix<String, String> s = new HashMatrix<String, String>(rows, cols, 1.0F);
        addInternalRxns(s, irrevRxns);
        addInternalRxns(s, revRxns);
        // A source adds its species (+1). Sinks and reversible exchanges remove it (-1) when their
        // flux is positive, so a reversible exchange with negative flux supplies the species.
        addExchangeRxns(s, sourceRxns, 1);
        addExchangeRxns(s, sinkRxns, -1);
        addExchangeRxns(s, revExchRxns, -1);
        return new SparseDoubleMatrixWrap<String, String>(s);
    }
    
    private void addInternalRxns(SmdMatrix<String, String> s, 
        Map<String, ? extends ChemRxn> rxns) {
        for (Map.Entry<String, ? extends ChemRxn> e : rxns.entrySet()) {
            String rxnName = e.getKey();
            ChemRxn rxn = e.getValue();
            for (LinearComb.Term<String> term : rxn.getReactants()) {
                // Reactants get negative coefficients and products positive ones. For A + 2 B ->
                // C, the column holds A = -1, B = -2 and C = 1.
                s.setElement(term.getVariable(), rxnName, (-1) * term.getCoefficient());
            }
            for (LinearComb.Term<String> term : rxn.getProducts()) {
                s.setElement(term.getVariable(), rxnName, term.getCoefficient());
            }
        }
    }
    
    private void addExchangeRxns(SmdMatrix<String, String> s, 
        Map<String, ? extends ExchangeRxn> rxns, double stoichCoeff) {
        for (Map.Entry<String, ? extends ExchangeRxn> e : rxns.entrySet()) {
            ExchangeRxn rxn = e.getValue();
            // An exchange reaction touches a single species, so it contributes one entry to its
            // column.
            s.setElement(rxn.getSpecies(), e.getKey(), stoichCoeff);
        }
    }
    
    /**
     * Indicates whether the specified assignment of fluxes to reactions obeys
     * the stoichiometry and obey the constraints.
     * @param fluxValues a map of fluxes, where the keys are reaction names
     * @param tolerance
     * @return true if the fluxes obey the constraints and the flux balance, otherwise false
     */
    public boolean isFluxVector(Map<String, Double> fluxValues, double tolerance) {
        checkTolerance(tolerance);
        
        // Check flux value keys
        if (fluxValues.size() != rxns()) return false;
        // With the size check, this makes the key set equal to the reaction names. A set of the
        // same size that contains all of them can hold no other key, so getFluxConstraint below
        // never throws.
        if (!fluxValues.keySet().containsAll(getRxnNames())) return false;
        
        // Check flux values against flux constraints
        for (Map.Entry<String, Double> e : fluxValues.entrySet()) {
            String rxnName = e.getKey();
            Double value = e.getValue();
            Interval c = getFluxConstraint(rxnName);
            if (!c.isWithin(value, tolerance)) return false;
        }

        // Check flux values against flux value expression constraints
        for (Map.Entry<MathExpr<String>, Interval> e : 
            constraints.getExprConstraints().entrySet()) {
            MathExpr<String> expr = e.getKey();
            Interval c = e.getValue();
            if (expr instanceof LinearComb) {
                LinearComb<String> lin = (LinearComb<String>) expr;
                // Every reaction has a value, so plugging in the fluxes leaves only a constant,
                // which is then compared to the bound.
                double constant = lin.plugInNumbers(fluxValues).getConstant();
                if (!c.isWithin(constant, tolerance)) return false;
            } else {
                String s = "Only linear constraints are understood at this point.";
                throw new UnsupportedOperationException(s);
            }
        }

        // Check flux values against flux balance state
        SmdMatrix<String, Integer> fluxColumn = new RowOrTreeMatrix<String, Integer>();
        Integer columnIndex = 0;
        // All fluxes go into the single column 0, so columnIndex stays fixed and fluxColumn is the
        // flux vector v, indexed by reaction name.
        for (Map.Entry<String, Double> e : fluxValues.entrySet()) {
            String rxnName = e.getKey();
            Double value = e.getValue();
            fluxColumn.setElement(rxnName, columnIndex, value);
        }
        MatrixMultiplier multiplier = new MatrixMultiplier();
        SparseDoubleMatrix<String, String> s = getStoichMatrix();
        SmdMatrix<String, Integer> solutionVector = new RowOrTreeMatrix<String, Integer>();
        // Computes S·v. Each row of the result is the net rate of change of one species, and at
        // flux balance every row must be near zero.
        multiplier.multiply(s, fluxColumn, solutionVector);
        // Only nonzero entries are checked, since the sparse result holds no element for a species
        // whose balance is exactly zero.
        Set<String> rowIndices = solutionVector.getRowIndNzEl(columnIndex);
        for (String chemSpecies : rowIndices) {
            double value = ((DoubleMatrix) solutionVector).getElement(chemSpecies, columnIndex);
            // Each species balance must lie within the tolerance of zero. With tolerance 1e-9, a
            // residual of 5e-10 passes and 2e-9 fails.
            if (Math.abs(value) > tolerance) return false;
        }
        
        return true;
    }

    /**
     * 
     * @param reactionNames each reaction name must be in fluxome
     * @param fluxome
     * @return a copy of the original fluxome except that it only contains a subset
     * of the reactions in the original fluxome
     */
    public static MixedFluxomeV1 make(Collection<String> reactionNames, 
        MixedFluxome fluxome)
    {
        // Fails early if any requested name is missing from the source fluxome.
        fluxome.checkRxnNames(reactionNames);
        Map<String, ChemRxn> rxns = fluxome.getRxns(reactionNames);
        Map<String, Or<And<String>>> catalysts = 
            new TreeMap<String, Or<And<String>>>(fluxome.getCatalystRules());
        // Rules for dropped reactions are removed, because the constructor rejects a rule that
        // names a reaction it does not contain. The source fluxome's constraints are not carried
        // over, and the result starts with defaults.
        catalysts.keySet().retainAll(rxns.keySet());
        return new MixedFluxomeV1(rxns, catalysts);
    }
    
    /**
     * 
     * @return the mapping between reactions and their catalyst rules. All tree
     * maps returned are independent copies - no changes are reflected in this
     * fluxome.
     */
    public Map<String, Or<And<String>>> getCatalystRules() {
        Map<String, Or<And<String>>> m = new TreeMap<String, Or<And<String>>>();
        m.putAll(catalysts);
        return m;
    }
    
    public Or<And<String>> getCatalystRule(String rxnName) {
        // Unknown names throw. A known reaction without a rule gets the shared empty rule rather
        // than null.
        checkRxnName(rxnName);
        Or<And<String>> cats = catalysts.get(rxnName);
        if (cats == null) return emptyRule;
        return cats;
    }
    
    /**
     * @param rxnNames
     * @return a tree map containing the reactions and their names for those reaction
     * names specified
     */
    public Map<String, ChemRxn> getInternalRxns(Collection<String> rxnNames) {
        Map<String, ChemRxn> m = new TreeMap<String, ChemRxn>();
        for (String rxnName : rxnNames) {
            ChemRxn rxn = getInternalRxn(rxnName);
            m.put(rxnName, rxn);
        }
        return m;
    }
    
    /**
     * Returns true if catalyst is required to catalyze reaction rxnName, according
     * to this fluxome's catalyst rules.
     * @param catalyst
     * @param rxnName
     * @return true if catalyst is required to catalyze reaction rxnName, otherwise false
     * @throws IllegalArgumentException if rxnName does not exist in this fluxome
     */
    public boolean isReqCatalyst(String catalyst, String rxnName) {
        Or<And<String>> rule = catalysts.get(rxnName);
        if (rule == null) {
            // A stored rule always belongs to an internal reaction, so the name check is only
            // needed when no rule was found. An existing reaction without a rule requires no
            // catalyst.
            checkRxnName(rxnName);
            return false;
        }
        // A catalyst counts as required only if it appears in every alternative And of the rule,
        // since an alternative without it names a set that does not include it. For an Or with no
        // alternatives, the loop finds nothing and the result is true.
        for (And<String> and : rule) {
            if (!and.contains(catalyst)) return false;
        }
        return true;
    }
    
    /**
     * Returns true if the set of catalyst names is required by this fluxome's catalyst rule for
     * rxnName: every alternative of the rule names one of them, so rxnName can't run without
     * them. Returns false if an alternative names none of them, or if rxnName has no rule.
     * @param catalysts
     * @param rxnName
     * @return true if the set of catalyst names is required by the catalyst rule for rxnName,
     * otherwise false
     * @throws IllegalArgumentException if rxnName does not exist in this fluxome
     */
    public boolean areReqCatalysts(Collection<String> catalysts, String rxnName) {
        Set<String> cats = new TreeSet<String>(catalysts);
        Or<And<String>> rule = this.catalysts.get(rxnName);
        if (rule == null) {
            checkRxnName(rxnName);
            return false;
        }
        for (And<String> and : rule) {
            if (Collections.disjoint(and.getConditions(), cats)) return false;
        }
        return true;
    }
    
}
