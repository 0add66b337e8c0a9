package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import sbrt.kernel.fba.IrrevRxn;
import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.RxnComparer;
import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.algebra.DoubleMatrix;
import sbrt.kernel.math.comb.comp.SingleElementUnionsV2;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;

/**
 * For each reaction found in any cycle, this builds flux caps. Each cap is a sum of reaction names
 * sharing at most one reaction with each of that reaction's cycles.
 */
public class FluxCapComputer {
  private final PercentProgressMonitor progress;
  private final IrrevRxnFluxome fluxome;
  private final Map<String, IrrevRxn> internalRxns;
  private final Collection<LinearComb<String>> cycles;
  private final Collection<Set<String>> equivRxns;
  private final Set<String> secondaryRxns;

  public FluxCapComputer(IrrevRxnFluxome f, DoubleMatrix<?, String> cycles) {
    this(f, cycles.toLinearCombs());
  }
  
  /**
   * Create a flux cap computer for an irreversible fluxome, given a set of cycles.
   * @param f the irreversible fluxome
   * @param allCycles the cycles
   */
  public FluxCapComputer(IrrevRxnFluxome f, Collection<LinearComb<String>> allCycles) {
    internalRxns = f.getInternalRxns();
    fluxome = f;
    
    equivRxns = RxnComparer.getEquivIrrevRxnIds(f.getInternalRxns());
    
    // find all secondary equivs - the first equiv of each set is primary
    secondaryRxns = new TreeSet<String>();
    for(Set<String> rxnNames: equivRxns) {
    	// The first name in each equivalence set is treated as primary and the rest as secondary.
    	// An empty set would make this next() throw NoSuchElementException.
    	Iterator<String> j = rxnNames.iterator();
    	j.next();
    	while(j.hasNext()) {
    		secondaryRxns.add(j.next());
    	}
    }
    
    // ordered so that results will be reproducible
    int capacity = allCycles.size() + 1;
    // Keeps the given order for reproducible results and drops duplicate cycles.
    cycles = new LinkedHashSet<LinearComb<String>>(capacity, 1.0f);
    cycles.addAll(allCycles);
    
    progress = new PercentProgressMonitor();
  }
  
  /**
   * Get the progress monitor.
   */
  public ProgressMonitor getProgress() {
    return progress.asUnmodifiable();
  }
  
  /**
   * Get the fluxome.
   */
  public IrrevRxnFluxome getFluxome() {
    return fluxome;
  }
  
  public Map<String, Set<LinearComb<String>>> getFluxCaps() {
    progress.start();
    try {
      progress.resetCount();
      
      Map<String, Set<LinearComb<String>>> fluxCaps = makeFluxCaps();
      
      progress.complete();
      return fluxCaps;
    } finally {
      progress.stop();
    }
  }
  
  private Map<String, Set<LinearComb<String>>> makeFluxCaps() {
    Map<String, List<LinearComb<String>>> participation = getCycleParticipation(cycles);
    // The total is the number of distinct reactions found in any cycle, and each one increments
    // progress once.
    progress.setTotal(participation.size());
    
    Map<String, Set<LinearComb<String>>> fluxCaps = new TreeMap<String, Set<LinearComb<String>>>();
    for(Map.Entry<String, List<LinearComb<String>>> e: participation.entrySet()) {
    	// find the flux cap for this reaction from all cycles it participates in
      String rxn = e.getKey();
      // Shadows the field: only the cycles this reaction takes part in.
      Collection<LinearComb<String>> cycles = e.getValue();
      List<Set<String>> rxnNameSets = getRxnNameSets(rxn, cycles);
      List<Set<String>> unions = getReactionNameUnions(rxnNameSets);
      Set<LinearComb<String>> caps = convertUnionsToCaps(unions, cycles);
      fluxCaps.put(rxn, caps);
      
      progress.increment();
    }
    
    return fluxCaps;
  }
  
  private Set<LinearComb<String>> convertUnionsToCaps(List<Set<String>> unions, Collection<LinearComb<String>> cycles) {
  	Set<LinearComb<String>> caps = new LinkedHashSet<LinearComb<String>>(unions.size() + 1, 1.0f);
  	
  	// check for only containing one rxn from each cycle, then convert to an expr
  	for(Set<String> rxnNames: unions) {
  		// Checked only against this reaction's own cycles, not every cycle.
  		if(containsOnlyOneRxnFromEachCycle(rxnNames, cycles)) {
  			LinearComb<String> min = convertToExpression(rxnNames);
  			caps.add(min);
  		}
  	}
  	return caps;
  }
  
  private boolean containsOnlyOneRxnFromEachCycle(Set<String> reactionNameSet,
			Collection<LinearComb<String>> cycles) {
  	// A set sharing no reaction with a cycle also passes; only two or more shared reactions fail.
  	// An empty cycle collection returns true.
  	for(LinearComb<String> cycle: cycles) {
  		// check that there is at most one rxn in common with every cycle
  		Set<String> s = new TreeSet<String>(reactionNameSet);
  		// removes all elements not in the cycle from the set
  		s.retainAll(cycle.getVariables());
  		if(s.size() > 1) {
  			return false;
  		}
  	}
  	return true;
	}

	private Map<String, List<LinearComb<String>>> getCycleParticipation(
			Collection<LinearComb<String>> allCycles) {
  	// finds all cycles every reaction participated in
  	Map<String, List<LinearComb<String>>> participation = 
  		new TreeMap<String, List<LinearComb<String>>>();
  	for(LinearComb<String> cycle: allCycles) {
  		// A cycle is added to the list of each of its reactions, so the lists follow the cycle
  		// order.
  		for(String rxn: cycle.getVariables()) {
  			List<LinearComb<String>> cycles = participation.get(rxn);
  			if(cycles == null) {
  				cycles = new LinkedList<LinearComb<String>>();
  				participation.put(rxn, cycles);
  			}
  			cycles.add(cycle);
  		}
  	}
		return participation;
	}

	/**
   * For a given reaction id, finds the set of reactions in each cycle, other
   * than the reaction itself and its equivalents.
   * @param rxnId the reaction
   * @param cycles all cycles the reaction participates in
   * @return a list with one set of reaction names per cycle, excluding the
   * reaction itself and its equivalents
   */
  private List<Set<String>> getRxnNameSets(String rxnId,  Collection<LinearComb<String>> cycles) {
  	List<Set<String>> reactionNameSets = new LinkedList<Set<String>>();
  	for(LinearComb<String> cycle: cycles) {
  		Set<String> rxnNames = new TreeSet<String>(cycle.getVariables());
  		// remove this reaction and all its equivalents from the cycle
  		rxnNames.remove(rxnId);
  		Collection<String> equivs = RxnComparer.getEquivIrrevRxnIds(rxnId, internalRxns);
  		rxnNames.removeAll(equivs);
  		reactionNameSets.add(rxnNames);
  	}
  	return reactionNameSets;
	}

	private List<Set<String>> removeSetsWithSecondaryRxns(Collection<Set<String>> sets) {
    List<Set<String>> c = new LinkedList<Set<String>>();
    for(Set<String> orig: sets) {
    	int origSize = orig.size();
    	Set<String> s = new TreeSet<String>(orig);
      s.removeAll(secondaryRxns);
      // Equal sizes mean no secondary reaction was present. For example, {a, b} with b secondary
      // shrinks to size 1 and is dropped.
      if(origSize == s.size()) {
      	c.add(orig);
      }
    }
    return c;
  }
  
  private List<Set<String>> getReactionNameUnions(List<Set<String>> reactionNameSets) {
  	// Secondary reactions are left out while forming unions, then added back per union by
  	// addSecondaryReactions, so each cap covers every equivalent of its members.
  	List<Set<String>> c = removeSetsWithSecondaryRxns(reactionNameSets);
  	SingleElementUnionsV2 seu = new SingleElementUnionsV2();
    Collection<Set<String>> unions = seu.getUnions(c);
    List<Set<String>> fullList = new LinkedList<Set<String>>();
    for(Set<String> union: unions) {
    	union = addSecondaryReactions(union);
    	fullList.add(union);
    }
    
    return fullList;
  }
  
  private Set<String> addSecondaryReactions(Set<String> reactions) {
  	Set<String> s = new TreeSet<String>(reactions);
  	for(String rxnName: reactions) {
  		Collection<String> equivs = RxnComparer.getEquivIrrevRxnIds(rxnName, internalRxns);
  		s.addAll(equivs);
  	}
		return s;
	}

	private LinearComb<String> convertToExpression(Collection<String> reactionNames) {
  	// converts a set of reaction names to their sum
  	Set<String> s = new TreeSet<String>(reactionNames);
  	List<LinearComb.Term<String>> terms = new LinkedList<LinearComb.Term<String>>();
  	for(String rxnName: s) {
  		terms.add(new HashLinearComb.Term(rxnName));
  	}
  	return new HashLinearComb<String>(terms, 0.0, 0.0);
  }
}
