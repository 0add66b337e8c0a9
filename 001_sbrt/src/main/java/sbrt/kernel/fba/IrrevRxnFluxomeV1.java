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
 * Immutable version of simple irreversible reaction fluxome.
 * 
 */
public final class IrrevRxnFluxomeV1 implements IrrevRxnFluxome
{
    /** An empty catalyst rule. */
    private static final Or<And<String>> emptyRule;
    /**
     * This is an Or with no And terms. It is shared and returned for reactions that have no
     * catalyst rule.
     */
    static
    {
        Set<And<String>> s = Collections.emptySet();
        emptyRule = new Or<And<String>>(s);    
    }
    
    /** The "on" interval for a positive, irreversible reaction. */
    public static final Interval ON;
    static
    {
        // The interval [0, +infinity]: any nonnegative flux.
        ON = new Interval(0, Double.POSITIVE_INFINITY);
    }
    /** The "off" interval for a disabled reaction. */
    public static final Interval OFF;
    static
    {
        // The interval [0, 0]: the flux is forced to zero.
        OFF = new Interval(0, 0);
    }
    
    /** The internal reactions in this fluxome. */
    private final Map<String, IrrevRxn> internalRxns = new TreeMap<String, IrrevRxn>();
    
    /** The source reactions in this fluxome. */
    private final Map<String, SourceRxn> sourceRxns;
    
    /** The sink reactions in this fluxome. */
    private final Map<String, SinkRxn> sinkRxns;
    
    /** Catalyst requirements for reactions. */
    private final Map<String, Or<And<String>>> catalysts;
    
    /** The flux constraints of this fluxome. */
    private final FluxConstraints constraints;

    /** The number of user-provided flux constraints. */
    private int addedConstraints;
    
    /**
     * Makes a fluxome from an existing fluxome by replacing the flux constraints.
     * 
     * @param fluxome the fluxome to copy
     * @param fluxConstraints the new flux constraints for <code>fluxome</code>
     * @param constraintTolerance the tolerance for determining if any newly
     *  provided flux constraints are valid
     * 
     * @throws NullPointerException if an expression constraint is <code>null</code>
     * @throws IllegalArgumentException if a constraint names a nonexistent
     *  reaction, or if any of the new flux constraints are invalid for their
     *  associated reaction
     */
    private IrrevRxnFluxomeV1(IrrevRxnFluxomeV1 fluxome,
        FluxConstraints fluxConstraints, double constraintTolerance)
    {
        // New maps are built, but the reaction and rule objects are the same ones the source
        // fluxome holds.
        this.internalRxns.putAll(fluxome.internalRxns);
        this.sourceRxns = new TreeMap<String, SourceRxn>();
        this.sourceRxns.putAll(fluxome.sourceRxns);
        this.sinkRxns = new TreeMap<String, SinkRxn>();
        this.sinkRxns.putAll(fluxome.sinkRxns);
        this.catalysts = new TreeMap<String, Or<And<String>>>();
        this.catalysts.putAll(fluxome.catalysts);
        
        // This must run after the maps are filled, because it checks names against them and builds
        // the defaults from them.
        this.constraints = makeConstraints(fluxConstraints, constraintTolerance);
    }
    
    /**
     * Makes a new fluxome with the given reactions and catalyst requirements.
     * 
     * @param internalRxns mapping of internal reaction names to irreversible 
     *  reactions
     * @param sourceRxns mapping of source reaction names to source reactions
     * @param sinkRxns mapping of sink reaction names to sink reactions
     * @param catalysts mapping of reaction names to catalyst rules
     * 
     * @throws NullPointerException if any of the following conditions are met:
     * <ul>
     * <li><code>internalRxns</code>, <code>sourceRxns</code>, <code>sinkRxns</code>,
     *     or <code>catalysts</code> are <code>null</code>.
     * <li>Any of the keys or values in the reaction maps or <code>catalysts</code>
     *     are <code>null</code>.
     * </ul>
     * @throws IllegalArgumentException if any of the catalyst requirements are
     *  given for reactions that are not internal reactions
     */
    public IrrevRxnFluxomeV1(Map<String, IrrevRxn> internalRxns, 
        Map<String, SourceRxn> sourceRxns,
        Map<String, SinkRxn> sinkRxns,
        Map<String, Or<And<String>>> catalysts)
    {
        // The maps must exist before setRxns fills them.
        this.sourceRxns = new TreeMap<String, SourceRxn>();
        this.sinkRxns = new TreeMap<String, SinkRxn>();
        this.catalysts = new TreeMap<String, Or<And<String>>>();
        
        setRxns(internalRxns);
        setRxns(sourceRxns);
        setRxns(sinkRxns);
        
        // Catalysts are set after the reactions because each rule is checked against the internal
        // reactions.
        setCatalysts(catalysts);
        
        // constraints
        this.constraints = makeDefaultConstraints();
    }
    
    /**
     * Makes a new irreversible reaction fluxome with the provided reactions.
     * 
     * @param internalRxns mapping of reactions names to reactions
     * @param sourceRxns mapping of source reaction names to source reactions
     * @param sinkRxns mapping of sink reaction names to sink reactions
     * 
     * @throws NullPointerException if a reaction name or reaction is
     *  <code>null</code>
     */
    public IrrevRxnFluxomeV1(Map<String, IrrevRxn> internalRxns, 
        Map<String, SourceRxn> sourceRxns,
        Map<String, SinkRxn> sinkRxns)
    {
        this.sourceRxns = new TreeMap<String, SourceRxn>();
        this.sinkRxns = new TreeMap<String, SinkRxn>();
        this.catalysts = new TreeMap<String, Or<And<String>>>();
        
        setRxns(internalRxns);
        setRxns(sourceRxns);
        setRxns(sinkRxns);

        // constraints
        this.constraints = makeDefaultConstraints();
    }
    
    /**
     * Makes a new simple fluxome with the provided reactions.
     * 
     * @param rxns mapping of reaction names to reactions
     * @param catalysts the catalyst requirements for the reactions in 
     *  <code>rxns</code>
     * 
     * @throws NullPointerException if a reaction name or reaction is
     *  <code>null</code>
     */
    public IrrevRxnFluxomeV1(Map<String, ? extends ChemRxn> rxns, 
        Map<String, Or<And<String>>> catalysts)
    {
        this.sourceRxns = new TreeMap<String, SourceRxn>();
        this.sinkRxns = new TreeMap<String, SinkRxn>();
        this.catalysts = new TreeMap<String, Or<And<String>>>();
        
        // A single mixed map is sorted into internal, source and sink reactions by each value's
        // type.
        setRxns(rxns);
        setCatalysts(catalysts);

        // constraints
        this.constraints = makeDefaultConstraints();
    }
    
    /**
     * Makes a new simple fluxome with the provided reactions.
     * 
     * @param rxns mapping of reaction names to reactions
     * 
     * @throws NullPointerException if a reaction name or reaction is
     *  <code>null</code>
     */
    public IrrevRxnFluxomeV1(Map<String, ? extends ChemRxn> rxns)
    {
        this.sourceRxns = new TreeMap<String, SourceRxn>();
        this.sinkRxns = new TreeMap<String, SinkRxn>();
        this.catalysts = new TreeMap<String, Or<And<String>>>();
        
        setRxns(rxns);

        // constraints
        this.constraints = makeDefaultConstraints();
    }
    
    /**
     * Adds the catalyst rules of <code>catalysts</code>.
     * 
     * @param catalysts mapping of internal reaction names to catalyst rules
     * @throws NullPointerException if any of the catalyst rules are
     *  <code>null</code>
     * @throws IllegalArgumentException if a rule is given for a name that is
     *  not an internal reaction
     */
    private void setCatalysts(Map<String, Or<And<String>>> catalysts)
    {
        // A null reaction name fails in the TreeMap lookup with NullPointerException. A later
        // entry for the same name replaces the earlier rule.
        for (Map.Entry<String, Or<And<String>>> e : catalysts.entrySet())
        {
            String rxnName = e.getKey();
            Or<And<String>> catRules = e.getValue();
            
            // null check
            Util.nullCheck(catRules);
            
            // only allow catalysts for valid internal reactions
            if (!internalRxns.containsKey(rxnName))
            {
                String s = "An internal reaction named '" + rxnName 
                + "' does not exist.";
                throw new IllegalArgumentException(s);
            }
            this.catalysts.put(rxnName, catRules);
        }
    }
    
    /**
     * Adds the reactions, sorting them by type.
     * @param rxns the reactions to add
     * @throws NullPointerException if any of the reaction names or reactions
     *  are <code>null</code>
     * @throws IllegalArgumentException if a reaction has an unsupported type
     */
    private void setRxns(Map<String, ? extends ChemRxn> rxns)
    {
        // Each reaction goes into the map for its type. Within one type, a later entry with the
        // same name replaces the earlier one.
        for (Map.Entry<String, ? extends ChemRxn> e : rxns.entrySet())
        {
            String name = e.getKey();
            ChemRxn rxn = e.getValue();
            
            Util.nullCheck(name);
            Util.nullCheck(rxn);
            
            // if this is an internal reaction
            if (rxn instanceof IrrevRxn)
            {
                this.internalRxns.put(name, (IrrevRxn )rxn);
            }
            
            // source reactions
            else if (rxn instanceof SourceRxn)
            {
                this.sourceRxns.put(name, (SourceRxn )rxn);
            }
            
            // sink reactions
            else if (rxn instanceof SinkRxn)
            {
                this.sinkRxns.put(name, (SinkRxn )rxn);
            }
            
            else
            {
                String s = "Invalid reaction type: " 
                + rxn.getClass().getCanonicalName();
                throw new IllegalArgumentException(s);
            }
        }
    }
    
    /**
     * Gets the default flux constraints for this fluxome.
     * 
     * By default, each internal and each sink reaction is allowed to carry
     * any positive flux, and each source reaction is turned off.
     * 
     * @return the default flux constraints
     */
    private Map<String, Interval> getDefaultConstraints()
    {
        // The defaults are ON for internal and sink reactions and OFF for source reactions, so no
        // external supply flows until a constraint turns a source on.
        Map<String, Interval> fluxConsts = new TreeMap<String, Interval>();
        
        // internal reactions
        for (String rxnName : this.internalRxns.keySet())
        {
            fluxConsts.put(rxnName, ON);
        }
        
        // source reactions
        for (String rxnName : this.sourceRxns.keySet())
        {
            fluxConsts.put(rxnName, OFF);
        }
        
        // sink reactions
        for (String rxnName : this.sinkRxns.keySet())
        {
            fluxConsts.put(rxnName, ON);
        }
        
        return fluxConsts;
    }
    
    /**
     * Makes the default constraints: the default flux constraints and no
     * expression constraints.
     */
    private FluxConstraints makeDefaultConstraints()
    {
        // default constraints
        Map<String, Interval> fluxConsts = getDefaultConstraints();
        Map<MathExpr<String>, Interval> exprConsts = Collections.emptyMap();
        
        // Default constraints count as no added constraints.
        this.addedConstraints = 0;
        
        return new FluxConstraints(fluxConsts, exprConsts);
    }
    
    /**
     * Makes a set of flux and expression constraints based on this fluxome.
     * 
     * @param constraints the new constraints
     * @param tolerance the tolerance for checking the flux constraints
     * @return the constraints with defaults applied
     * @throws IllegalArgumentException if a flux constraint is defined for a
     *  nonexistent reaction
     * @throws IllegalArgumentException is a flux constraint is invalid for its
     *  associated reaction
     * @throws NullPointerException if a null constraint is defined for
     *  an expression
     */
    private FluxConstraints makeConstraints(FluxConstraints constraints,
        double tolerance)
    {
        // The count is whatever total() reports for the supplied constraints. It does not count
        // how many of them differ from the defaults.
        this.addedConstraints = constraints.total();
        
        Map<String, Interval> prov = constraints.getFluxConstraints();
        
        // checks
        checkRxnNames(prov.keySet());
        
        // start from the defaults
        Map<String, Interval> fluxConsts = getDefaultConstraints();
        
        // copies
        for (Map.Entry<String, Interval> e : prov.entrySet())
        {
            String rxnName = e.getKey();
            Interval c = e.getValue();
            
            // check
            if (!isValid(c, rxnName, tolerance))
            {
                String s = "The flux constraint '" + c 
                + "' is not valid for: " + rxnName;
                throw new IllegalArgumentException(s);
            }
            // A supplied interval replaces the default. Reactions not named keep their defaults,
            // so a source reaction stays at [0, 0] unless an interval is supplied for it.
            fluxConsts.put(e.getKey(), c);
        }
        
        // the expression constraints are checked
        Map<MathExpr<String>, Interval> exprConsts = constraints.getExprConstraints();
        // Expression constraints are only checked and then passed through unchanged. A null
        // interval is rejected here, not by the FluxConstraints constructor.
        for (Map.Entry<MathExpr<String>, Interval> e : exprConsts.entrySet())
        {
            // reaction names
            checkRxnNames(e.getKey().getVariables());
            
            // no null constraints
            if (e.getValue() == null)
            {
                String s = "The constraint for " + e.getKey() + " is null.";
                throw new NullPointerException(s);
            }
        }
                
        return new FluxConstraints(fluxConsts, exprConsts);
    }
    
    /**
     * Checks a collection of reaction names for validity.
     * 
     * @param rxnNames a collection to check
     * @throws NullPointerException if <code>rxnNames</code> or any element of
     *  it is <code>null</code>
     * @throws IllegalArgumentException if one or more of the names in
     *  <code>rxnNames</code> does not match a reaction in this fluxome
     *          
     */
    public void checkRxnNames(Collection<String> rxnNames)
    {
        for (String name : rxnNames)
        {
            checkRxnName(name);
        }
    }
    
    /**
     * Checks a reaction name for validity.
     * 
     * @param reactionName the name of the reaction to check
     * @throws NullPointerException if <code>reactionName</code> is <code>null</code>
     * @throws IllegalArgumentException if <code>reactionName</code> does not match
     *  a reaction in this fluxome
     */
    public void checkRxnName(String reactionName)
    {
        // passes through null (will throw exception)
        if (!isRxnName(reactionName))
        {
            String s = "A reaction named '" + reactionName + "' does not exist.";
            throw new IllegalArgumentException(s);
        }
    }
    
    /**
     * Checks a catalyst name for validity.
     * 
     * @param catalyst the name of the catalyst to check
     * @throws NullPointerException if <code>catalyst</code> is <code>null</code>
     * @throws IllegalArgumentException if <code>catalyst</code> does not match
     *  a catalyst in this fluxome.
     */
    public void checkCatalyst(String catalyst)
    {
        // A name counts as a catalyst only if it appears in some rule.
        if (!isCatalyst(catalyst))
        {
            String s = "A catalyst named '" + catalyst + "' does not exist.";
            throw new IllegalArgumentException(s);
        }
    }
    
    /**
     * Replaces the existing flux constraints with new ones.
     * <p>
     * Since the <code>IrrevRxnFluxomeV1</code> class is immutable, this method
     * returns a new <code>IrrevRxnFluxomeV1</code> instance.
     * 
     * @param fluxConstraints the new flux constraints
     * @param constraintTolerance the tolerance for determining if any newly
     *  provided flux constraints are valid
     * @return an instance of <code>IrrevRxnFluxomeV1</code> with the given
     *  constraints applied.
     * 
     * @throws NullPointerException if an expression constraint is <code>null</code>
     * @throws IllegalArgumentException if a constraint names a nonexistent
     *  reaction, or if any of the new flux constraints are invalid for their
     *  associated reaction
     */
    public IrrevRxnFluxomeV1 replaceConstraints(FluxConstraints fluxConstraints, 
        double constraintTolerance)
    {
        // The current constraints are discarded rather than merged. The result is the defaults
        // plus fluxConstraints only.
        return new IrrevRxnFluxomeV1(this, fluxConstraints, constraintTolerance);
    }
    
    @Override
    public FluxConstraints getConstraints()
    {
        return this.constraints;
    }
    
    public Map<String, Interval> getFluxConstraints()
    {
        return this.constraints.getFluxConstraints();
    }
    
    @Override
    public Interval getFluxConstraint(String reactionName)
    {
        checkRxnName(reactionName);
        return this.constraints.getConstraint(reactionName);
    }
    
    @Override
    public Interval getRxnExprConstraint(MathExpr<String> rxnNameExpr)
    {
        checkRxnNames(rxnNameExpr.getVariables());
        // An expression with no stored constraint gets the unbounded interval instead of null. Its
        // variables must still all be reaction names.
        Interval c = this.constraints.getConstraint(rxnNameExpr);
        if (c != null)
        {
            return c;
        }
        return new Interval(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    }
    
    @Override
    public Map<String, ExchangeRxn> getExchangeRxns()
    {
        // A fresh map is built on each call, so changes to it do not reach this fluxome. The same
        // holds for the other collection getters.
        Map<String, ExchangeRxn> m = new TreeMap<String, ExchangeRxn>();
        m.putAll(this.sourceRxns);
        m.putAll(this.sinkRxns);
        return m;
    }

    @Override
    public Map<String, IrrevRxn> getCatalyzedRxns(String catalyst)
    {
        Map<String, IrrevRxn> m = new TreeMap<String, IrrevRxn>();
        // This throws if the catalyst appears in no rule. getCatalyzedRxnNames returns an empty
        // set in that case instead.
        for (Map.Entry<String, Or<And<String>>> e : this.catalysts.entrySet())
        {
            String rxnName = e.getKey();
            for (And<String> and : e.getValue())
            {
                // the reaction is catalyzed if any of its condition sets
                // contains the catalyst
                if (and.contains(catalyst))
                {
                    // The lookup cannot return null, because setCatalysts only accepts names of
                    // internal reactions.
                    m.put(rxnName, this.internalRxns.get(rxnName));
                    break;
                }
            }
        }

        // if the returned map is empty, then this catalyst doesn't catalyze
        // anything
        if (m.isEmpty())
        {
            String s = "The catalyst '" + catalyst 
                + "' does not exist in this fluxome.";
            throw new IllegalArgumentException(s);
        }
        return m;
    }
    
    @Override
    public Map<String, ChemRxn> getRxns()
    {
        Map<String, ChemRxn> m = new TreeMap<String, ChemRxn>();
        m.putAll(this.internalRxns);
        m.putAll(this.sourceRxns);
        m.putAll(this.sinkRxns);
        return m;
    }
    
    @Override
    public Map<String, ChemRxn> getRxns(Collection<String> rxnNames)
    {
        Map<String, ChemRxn> rxns = new TreeMap<String, ChemRxn>();
        for (String rxnName : rxnNames)
        {
            rxns.put(rxnName, getRxn(rxnName));
        }
        return rxns;
    }

    @Override
    public ChemRxn getRxn(String reactionName)
    {
        // Internal reactions are searched first, then source reactions, then sink reactions. The
        // first match wins.
        ChemRxn rxn = this.internalRxns.get(reactionName);
        if (rxn != null)
        {
            return rxn;
        }

        rxn = this.sourceRxns.get(reactionName);
        if (rxn != null)
        {
            return rxn;
        }

        rxn = this.sinkRxns.get(reactionName);
        if (rxn != null)
        {
            return rxn;
        }
        
        String s = "A reaction named '" + reactionName + "' does not exist.";
        throw new IllegalArgumentException(s);
    }
    
    public ExchangeRxn getExchangeRxn(String reactionName)
    {
        // Internal reaction names are not searched, so they throw here.
        ExchangeRxn rxn = this.sourceRxns.get(reactionName);
        if (rxn != null)
        {
            return rxn;
        }
        
        rxn = this.sinkRxns.get(reactionName);
        if (rxn != null)
        {
            return rxn;
        }
        
        String s = "A reaction named '" + reactionName + "' does not exist.";
        throw new IllegalArgumentException(s);
    }
    
    @Override
    public IrrevRxn getInternalRxn(String reactionName)
    {
        IrrevRxn rxn = this.internalRxns.get(reactionName);
        if (rxn == null)
        {
            String s = "A reaction named '" + reactionName + "' does not exist.";
            throw new IllegalArgumentException(s);
        }
        return rxn;
    }
    
    /**
     * An unknown catalyst gives an empty set rather than throwing.
     */
    @Override
    public Set<String> getCatalyzedRxnNames(String catalyst)
    {
        Set<String> names = new TreeSet<String>();
        for (Map.Entry<String, Or<And<String>>> rule : this.catalysts.entrySet())
        {
            for (And<String> and : rule.getValue())
            {
                if (and.contains(catalyst))
                {
                    // the catalyst is used.
                    names.add(rule.getKey());
                    break;
                }
            }
        }
        return names;
    }
    
    @Override
    public Set<String> getRxnNames()
    {
        Set<String> s = new TreeSet<String>();
        s.addAll(this.internalRxns.keySet());
        s.addAll(this.sourceRxns.keySet());
        s.addAll(this.sinkRxns.keySet());
        return s;
    }
    
    @Override
    public Set<String> getInternalRxnNames()
    {
        Set<String> s = new TreeSet<String>();
        s.addAll(this.internalRxns.keySet());
        return s;
    }
    
    @Override
    public Map<String, IrrevRxn> getInternalRxns()
    {
        Map<String, IrrevRxn> m = new TreeMap<String, IrrevRxn>();
        m.putAll(this.internalRxns);
        return m;
    }
    
    @Override
    public Set<String> getExchangeRxnNames()
    {
        Set<String> s = new TreeSet<String>();
        s.addAll(this.sourceRxns.keySet());
        s.addAll(this.sinkRxns.keySet());
        return s;
    }
    
    @Override
    public Set<String> getSourceRxnNames()
    {
        Set<String> s = new TreeSet<String>();
        s.addAll(this.sourceRxns.keySet());
        return s;
    }
    
    @Override
    public Set<String> getSinkRxnNames()
    {
        Set<String> s = new TreeSet<String>();
        s.addAll(this.sinkRxns.keySet());
        return s;
    }

    @Override
    public Map<String, SourceRxn> getSourceRxns()
    {
        Map<String, SourceRxn> m = new TreeMap<String, SourceRxn>();
        m.putAll(this.sourceRxns);
        return m;
    }

    @Override
    public Map<String, SinkRxn> getSinkRxns()
    {
        Map<String, SinkRxn> m = new TreeMap<String, SinkRxn>();
        m.putAll(this.sinkRxns);
        return m;
    }

    @Override
    public SourceRxn getSourceRxn(String reactionName)
    {
        SourceRxn rxn = this.sourceRxns.get(reactionName);
        if (rxn == null)
        {
            String s = "A reaction named '" + reactionName + "' does not exist.";
            throw new IllegalArgumentException(s);
        }
        return rxn;
    }

    @Override
    public SinkRxn getSinkRxn(String reactionName)
    {
        SinkRxn rxn = this.sinkRxns.get(reactionName);
        if (rxn == null)
        {
            String s = "A reaction named '" + reactionName + "' does not exist.";
            throw new IllegalArgumentException(s);
        }
        return rxn;
    }
    
    @Override
    public int rxns()
    {
        // This is the sum of the three map sizes.
        return internalRxns() + exchangeRxns();
    }
    
    @Override
    public int internalRxns()
    {
        return this.internalRxns.size();
    }
    
    @Override
    public int exchangeRxns()
    {
        return sourceRxns() + sinkRxns();
    }
    
    @Override
    public int sourceRxns()
    {
        return this.sourceRxns.size();
    }
    
    @Override
    public int sinkRxns()
    {
        return this.sinkRxns.size();
    }
    
    @Override
    public int addedConstraints()
    {
        return this.addedConstraints;
    }
    
    @Override
    public int catalysts()
    {
        // This counts distinct catalyst names across all rules, not the number of rules.
        return getCatalysts().size();
    }
    
    @Override
    public int species()
    {
        return getSpecies().size();
    }
    
    @Override
    public Set<String> getCatalysts()
    {
        // The TreeSet removes a catalyst that appears in several And terms or rules.
        Set<String> cats = new TreeSet<String>();
        for (Or<And<String>> or : this.catalysts.values())
        {
            for (And<String> and : or)
            {
                cats.addAll(and.getConditions());
            }
        }
        
        return cats;
    }
    
    @Override
    public Set<String> getSpecies()
    {
        Set<String> s = new TreeSet<String>();
        
        s.addAll(getSpecies(this.internalRxns.values()));
        s.addAll(getSpecies(this.sourceRxns.values()));
        s.addAll(getSpecies(this.sinkRxns.values()));
        
        return s;
    }
    
    /**
     * Gets the chemical species from a collection of chemical reactions.
     * 
     * @param rxns the reactions to obtain the species from
     * @return the chemical species
     */
    private Set<String> getSpecies(Collection<? extends ChemRxn> rxns)
    {
        Set<String> s = new TreeSet<String>();
        
        for (ChemRxn r : rxns)
        {
            // Species come from the variables on both sides, so a species appearing only as a
            // product is still counted.
            s.addAll(r.getReactants().getVariables());
            s.addAll(r.getProducts().getVariables());
        }
        return s;
    }
    
    @Override
    public boolean isSpecies(String s)
    {
        if (isSpecies(s, this.internalRxns.values()))
        {
            return true;
        }
        if (isSpecies(s, this.sourceRxns.values()))
        {
            return true;
        }
        if (isSpecies(s, this.sinkRxns.values()))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Determines whether a string is a chemical species from a collection
     * of chemical reactions.
     * 
     * @param s the name to look for
     * @param rxns the reactions to search
     * @return whether <code>s</code> is a reactant or product of any of
     *  <code>rxns</code>
     */
    private boolean isSpecies(String s, Collection<? extends ChemRxn> rxns)
    {
        for (ChemRxn r : rxns)
        {
            if (r.getReactants().hasVariable(s))
            {
                return true;
            }
                        
            if (r.getProducts().hasVariable(s))
            {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean isCatalyst(String s)
    {
        for (Or<And<String>> or : this.catalysts.values())
        {
            for (And<String> and : or)
            {
                if (and.contains(s))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public boolean isRxnName(String s)
    {
        // passes through null: the map lookup throws an exception
        
        // internal reactions
        if (this.internalRxns.containsKey(s))
        {
            return true;
        }
        
        // source reactions
        if (this.sourceRxns.containsKey(s))
        {
            return true;
        }
        
        // sink reactions
        if (this.sinkRxns.containsKey(s))
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean isInternalRxnName(String s)
    {
        // passes through null: the map lookup throws an exception
        return this.internalRxns.containsKey(s);
    }
    
    @Override
    public boolean isExchangeRxnName(String s)
    {
        // passes through null: the map lookup throws an exception
        
        // source reactions
        if (this.sourceRxns.containsKey(s))
        {
            return true;
        }
        
        // sink reactions
        if (this.sinkRxns.containsKey(s))
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean isSourceRxnName(String s)
    {
        // passes through null: the map lookup throws an exception
        return this.sourceRxns.containsKey(s);
    }

    @Override
    public boolean isSinkRxnName(String s)
    {
        // passes through null: the map lookup throws an exception
        return this.sinkRxns.containsKey(s);
    }
    
    @Override
    public boolean areRxnNames(Collection<String> c)
    {
        // An empty collection gives true.
        for (String s : c)
        {
            if (!isRxnName(s))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isValid(Interval c, String rxnName, double tolerance)
    {
        // check
        checkRxnName(rxnName);
        checkTolerance(tolerance);
        
        double lower = c.getLower();
        
        // the lower bound must be finite and not below -tolerance
        if (lower >= -1 * tolerance && !Double.isInfinite(lower))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Checks a tolerance to ensure validity.
     * 
     * A valid tolerance is either 0 or a positive, finite number.
     * 
     * @param tolerance the tolerance to check
     * @throws IllegalArgumentException if <code>tolerance</code> is invalid
     */
    private void checkTolerance(double tolerance)
    {
        // The NaN check is needed because NaN < 0 is false, so a NaN tolerance would otherwise get
        // through.
        if (tolerance < 0 || Double.isInfinite(tolerance) || Double.isNaN(tolerance))
        {
            throw new IllegalArgumentException("Invalid tolerance: " + tolerance);
        }
    }
    
    public SparseDoubleMatrix<String, String> getStoichMatrix()
    {
        // one more than the number of species and reactions
        int rows = species() + 1;
        int cols = rxns() + 1;
        
        // Rows are keyed by species and columns by reaction name. Internal reactions put reactants
        // as negative and products as positive coefficients, so A + 2 B -> C gives A = -1, B = -2,
        // C = +1 in that reaction's column. A source reaction is a single +1 and a sink reaction a
        // single -1.
        final SmdMatrix<String, String> s = new HashMatrix<String, String>(rows, cols, 1.0f);
        
        // normal reactions
        for (Map.Entry<String, IrrevRxn> e : this.internalRxns.entrySet())
        {
            String rxnName = e.getKey();
            IrrevRxn rxn = e.getValue();
            
            // put reactants
            for (LinearComb.Term<String> term : rxn.getReactants())
            {
                s.setElement(term.getVariable(), rxnName, -1 * term.getCoefficient());
            }
            
            // put products
            for (LinearComb.Term<String> term : rxn.getProducts())
            {
                s.setElement(term.getVariable(), rxnName, term.getCoefficient());
            }
        }
        
        // source reactions
        for (Map.Entry<String, SourceRxn > e : this.sourceRxns.entrySet())
        {
            SourceRxn source = e.getValue();
            
            // only product is the appropriate species
            s.setElement(source.getSpecies(), e.getKey(), 1);
        }
        
        // sink reactions
        for (Map.Entry<String, SinkRxn > e : this.sinkRxns.entrySet())
        {
            SinkRxn sink = e.getValue();
            
            // only reactant is the appropriate species
            s.setElement(sink.getSpecies(), e.getKey(), -1);
        }
        
        return new SparseDoubleMatrixWrap<String, String>(s);
    }

    public boolean isFluxVector(Map<String, Double> fluxValues, double tolerance)
    {
        checkTolerance(tolerance);
        
        // they must have the same size
        if (fluxValues.size() != rxns())
        {
            return false;
        }
        
        // the keys must be the same
        if (!fluxValues.keySet().containsAll(getRxnNames()))
        {
            return false;
        }
        
        for (Map.Entry<String, Double> e : fluxValues.entrySet())
        {
            // recall that we have already ensured the keys are reaction names
            String rxnName = e.getKey();
            Double value = e.getValue();
            
            // getFluxConstraint checks the name again. It cannot throw here, because the key set
            // was already matched against the reaction names.
            Interval c = this.getFluxConstraint(rxnName);
            if (!c.isWithin(value, tolerance))
            {
                return false;
            }
        }
        
        // expression constraints
        for (Map.Entry<MathExpr<String>, Interval> e : this.constraints.getExprConstraints().entrySet())
        {
            // only linear expressions are supported; plugging in the flux
            // values leaves the value of the expression as the constant
            MathExpr<String> expr = e.getKey();
            Interval c = e.getValue();
            
            if (expr instanceof LinearComb)
            {
                LinearComb<String> lin = (LinearComb<String> )expr;
                // Plugging numbers into every variable leaves only a number. For example, 2 v1 -
                // v2 with v1 = 3 and v2 = 1 becomes 5, and that 5 is tested against the interval.
                LinearComb<String> numbered = lin.plugInNumbers(fluxValues);
                double constant = numbered.getConstant();
                if (!c.isWithin(constant, tolerance))
                {
                    return false;
                }
            }
            else
            {
                // A non-linear expression constraint throws rather than returning false. It is
                // reached only after every flux bound has passed.
                String s = "Only linear constraints are understood at this point.";
                throw new UnsupportedOperationException(s);
            }

        }

        
        // transform the fluxValues map into a nrxn x 1 matrix
        SmdMatrix<String, Integer> fluxColumn = new RowOrTreeMatrix<String, Integer>();
        // Every flux value goes into the single column 0, which forms the flux vector that the
        // stoichiometric matrix multiplies.
        Integer columnIndex = 0;
        for (Map.Entry<String, Double> e : fluxValues.entrySet())
        {
            fluxColumn.setElement(e.getKey(), columnIndex, e.getValue());
        }
        
        MatrixMultiplier multiplier = new MatrixMultiplier();
        
        // goal is to see if the stoichiometric matrix multiplies to zero
        SparseDoubleMatrix<String, String> s = getStoichMatrix();
        
        // multiply
        SmdMatrix<String, Integer> solutionVector = new RowOrTreeMatrix<String, Integer>();
        multiplier.multiply(s, fluxColumn, solutionVector);
        
        // every species must be balanced within tolerance
        Set<String> rowIndices = solutionVector.getRowIndNzEl(columnIndex);
        for (String chemSpecies : rowIndices)
        {
            double value = ((DoubleMatrix<String, Integer>) solutionVector).getElement(chemSpecies, columnIndex);
            // With tolerance 1e-6, a species whose net production is 2e-7 counts as balanced,
            // while one at 3e-6 makes the vector fail.
            if (Math.abs(value) > tolerance)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Makes an instance of this fluxome from a subset of the reactions
     * from a pre-existing fluxome.
     * 
     * @param reactionNames the names of the reactions to copy
     * @param fluxome the fluxome to copy from
     * @return an instance of <code>IrrevRxnFluxomeV1</code> with only the
     *  reactions named by <code>reactionNames</code> (plus their associated species)
     * @throws NullPointerException if <code>reactionNames</code> or <code>fluxome</code>
     *  is <code>null</code>, or if <code>reactionNames</code> contains a <code>null</code>
     * @throws IllegalArgumentException if a reaction name is provided that is not
     *  a reaction in <code>fluxome</code>
     */
    public static IrrevRxnFluxomeV1 make(Collection<String> reactionNames,
        IrrevRxnFluxome fluxome)
    {
        // null and reaction name check
        fluxome.checkRxnNames(reactionNames);
        
        // copy the reactions
        Map<String, ChemRxn> rxns = fluxome.getRxns(reactionNames);
        
        // keep only the catalyst rules of the copied reactions
        Map<String, Or<And<String>>> catalysts = new TreeMap<String, Or<And<String>>>(fluxome.getCatalystRules());
        // Rules are trimmed to the copied reactions, because setCatalysts throws on a rule whose
        // reaction is not internal to the new fluxome.
        catalysts.keySet().retainAll(rxns.keySet());
        
        // Only the reactions and catalyst rules are carried over. The new fluxome starts with the
        // default constraints, not those of the fluxome being copied.
        return new IrrevRxnFluxomeV1(rxns, catalysts);
    }
    
    @Override
    public Map<String, Or<And<String>>> getCatalystRules()
    {
        Map<String, Or<And<String>>> m = new TreeMap<String, Or<And<String>>>();
        m.putAll(this.catalysts);
        return m;
    }
    
    @Override
    public Or<And<String>> getCatalystRule(String rxnName)
    {
        // An unknown reaction name throws. A known reaction without a rule gets emptyRule rather
        // than null.
        checkRxnName(rxnName);
        Or<And<String>> cats = this.catalysts.get(rxnName);
        if (cats == null)
        {
            return emptyRule;
        }
        return cats;
    }
    
    /**
     * Names of reactions of another type are skipped without error. Only names that are not
     * reactions at all throw.
     */
    public Map<String, IrrevRxn> getInternalRxns(Collection<String> rxnNames)
    {
        Map<String, IrrevRxn> m = new TreeMap<String, IrrevRxn>();
        for (String rxnName : rxnNames)
        {
            IrrevRxn rxn = this.internalRxns.get(rxnName);
            if (rxn != null)
            {
                m.put(rxnName, rxn);
            }
            else
            {
                // throws if the name is not a reaction at all
                checkRxnName(rxnName);
            }
        }
        return m;
    }
    
    /**
     * Names of reactions of another type are skipped without error. Only names that are not
     * reactions at all throw.
     */
    public Map<String, SinkRxn> getSinkRxns(Collection<String> rxnNames)
    {
        Map<String, SinkRxn> m = new TreeMap<String, SinkRxn>();
        for (String rxnName : rxnNames)
        {
            SinkRxn rxn = this.sinkRxns.get(rxnName);
            if (rxn != null)
            {
                m.put(rxnName, rxn);
            }
            else
            {
                // throws if the name is not a reaction at all
                checkRxnName(rxnName);
            }
        }
        return m;
    }
    
    /**
     * Names of reactions of another type are skipped without error. Only names that are not
     * reactions at all throw.
     */
    public Map<String, SourceRxn> getSourceRxns(Collection<String> rxnNames)
    {
        Map<String, SourceRxn> m = new TreeMap<String, SourceRxn>();
        for (String rxnName : rxnNames)
        {
            SourceRxn rxn = this.sourceRxns.get(rxnName);
            if (rxn != null)
            {
                m.put(rxnName, rxn);
            }
            else
            {
                // throws if the name is not a reaction at all
                checkRxnName(rxnName);
            }
        }
        return m;
    }
    
    public boolean isReqCatalyst(String catalyst, String rxnName)
    {
        // A reaction with no rule needs no catalyst, so the result is false. If the rule has no
        // And terms, the loop never runs and the result is true. For the rule (a and b) or (a and
        // c), a is required and b is not.
        Or<And<String>> rule = this.catalysts.get(rxnName);
        if (rule == null)
        {
            // throws if the name is not a reaction at all
            checkRxnName(rxnName);
            return false;
        }
        
        // the catalyst is required if every And contains it
        for (And<String> and : rule)
        {
            // An And term that lacks the catalyst is a way to run the reaction without it.
            if (!and.contains(catalyst))
            {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public boolean areReqCatalysts(Collection<String> catalysts, String rxnName)
    {
        // copy the collection of catalysts
        Set<String> cats = new TreeSet<String>(catalysts);
        
        Or<And<String>> rule = this.catalysts.get(rxnName);
        if (rule == null)
        {
            // throws if the name is not a reaction at all
            checkRxnName(rxnName);
            return false;
        }
        
        // the catalysts are required if every And shares one of them
        for (And<String> and : rule)
        {
            // An And term that shares none of the given catalysts can be satisfied without them,
            // so they are not required.
            if (Collections.disjoint(and.getConditions(), cats))
            {
                return false;
            }
        }
        return true;
    }
}
