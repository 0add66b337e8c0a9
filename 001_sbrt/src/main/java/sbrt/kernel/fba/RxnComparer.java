package sbrt.kernel.fba;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import sbrt.kernel.math.LinearComb;

// Class containing static methods that compare reactions
public class RxnComparer 
{
  // Checks stoichiometric equivalence of expressions
  private static double getRatio(LinearComb<?> expr1, LinearComb<?> expr2) {
    Set<?> species1 = expr1.getVariables();
    Set<?> species2 = expr2.getVariables();
    
    // Must be exactly the same chemical species on each side
    if(!species1.equals(species2)) {
      // NaN marks a mismatch, and callers test it with isNaN.
      return Double.NaN;
    }
    
    // Check that the ratios of stoichiometric coefficients are identical
    double ratio = Double.NaN;
    // The first species fixes the ratio, and each later species must match it within an absolute
    // 1e-9. For example, 2A + 4B against A + 2B gives 2. With no species the loop never runs and
    // NaN is returned, so an empty side never matches.
    for(Object s : species1) {
      double x1 = expr1.getCoefficient(s);
      double x2 = expr2.getCoefficient(s);
      
      // Initialize target ratio, if necessary
      if(Double.isNaN(ratio)) {
        ratio = (x1/x2);
      } else if(Math.abs((x1/x2) - ratio) > 1e-9) {
        return Double.NaN;
      }
    }
    
    // Stoichiometries are identical!
    return ratio;
  }
  
  /**
   * True when each side of reaction 2 equals the same side of reaction 1 times one common factor.
   * Reversal checks pass reaction 2's sides swapped.
   */
  private static boolean stoichEquiv(LinearComb<?> rxn1Reactants, LinearComb<?> rxn1Products,
                                     LinearComb<?> rxn2Reactants, LinearComb<?> rxn2Products) {
    double ratio1 = getRatio(rxn1Reactants, rxn2Reactants);
    double ratio2 = getRatio(rxn1Products,  rxn2Products);
    
    if(Double.isNaN(ratio1) || Double.isNaN(ratio2)) {
      return false;
    }
    // Do stoichiometries have same ratio?
    else if (Math.abs(ratio1 - ratio2) > 1e-9) {
      // Both sides must share one scale factor, compared within the same absolute 1e-9 used within
      // a side: 2A -> 4B matches A -> 2B (2 and 2), but 2A -> 2B does not (2 against 1).
      return false;
    } 
    // Stoichiometries are the same!
    else { 
      return true;
    }
  }
  
  public static boolean equivChemRxns(ChemRxn rxn1, ChemRxn rxn2) {
    return stoichEquiv(rxn1.getReactants(), rxn1.getProducts(),
                       rxn2.getReactants(), rxn2.getProducts());
  }
  
  public static boolean equivIrrevRxns(IrrevRxn rxn1, IrrevRxn rxn2) {
    return equivChemRxns(rxn1, rxn2);
  }
  
  public static boolean equivSourceRxns(SourceRxn rxn1, SourceRxn rxn2) {
    return rxn1.getSpecies().equals(rxn2.getSpecies());
  }
  
  public static boolean equivSinkRxns(SinkRxn rxn1, SinkRxn rxn2) {
    return rxn1.getSpecies().equals(rxn2.getSpecies());
  }
  
  public static boolean equivRevExchRxns(RevExchRxn rxn1, RevExchRxn rxn2) {
    return rxn1.getSpecies().equals(rxn2.getSpecies());
  }
  
  public static boolean equivRevRxns(RevRxn rxn1, RevRxn rxn2) {
    // Reversible reactions match in either direction, so the second test swaps rxn2's sides.
    if(stoichEquiv(rxn1.getReactants(), rxn1.getProducts(), rxn2.getReactants(), rxn2.getProducts()) ||
       stoichEquiv(rxn1.getReactants(), rxn1.getProducts(), rxn2.getProducts(), rxn2.getReactants())) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * True when rxn2 is rxn1 run backwards, up to a common scale factor.
   */
  public static boolean reverseChemRxns(ChemRxn rxn1, ChemRxn rxn2) {
    return stoichEquiv(rxn1.getReactants(), rxn1.getProducts(),
                       rxn2.getProducts(), rxn2.getReactants());
  }
  
  public static boolean reverseIrrevRxns(IrrevRxn rxn1, IrrevRxn rxn2) {
    return stoichEquiv(rxn1.getReactants(), rxn1.getProducts(),
                       rxn2.getProducts(), rxn2.getReactants());
  }
  
  /**
   * Species equality alone decides: a source and a sink of one species undo each other.
   */
  public static boolean reverseExchangeRxns(SourceRxn rxn1, SinkRxn rxn2) {
    return rxn1.getSpecies().equals(rxn2.getSpecies());
  }
  
  public static boolean reverseExchangeRxns(SinkRxn rxn1, SourceRxn rxn2) {
    return rxn1.getSpecies().equals(rxn2.getSpecies());
  }
  
  // Get IRREV reactions that are equivalent to the given reaction
  public static <T extends Comparable<? super T>> Map<T, IrrevRxn> getEquivIrrevRxns(T rxnId, Map<T, IrrevRxn> rxns) {
    // rxnId must be a key of rxns; otherwise rxn is null and the comparison dereferences it. The
    // result is ordered by id.
    Map<T, IrrevRxn> m = new TreeMap<T, IrrevRxn>();
    IrrevRxn rxn = rxns.get(rxnId);
    for(Entry<T, IrrevRxn> e : rxns.entrySet()) {
      IrrevRxn r = e.getValue();
      if(equivIrrevRxns(r,rxn)) {
        m.put(e.getKey(),r);
      }
    }
    // rxn normally matches itself, so its own id is dropped here while other equivalents stay.
    m.remove(rxnId);
    return m;
  }
  
  // Get REV reactions that are equivalent to the given reaction
  public static <T extends Comparable<? super T>> Map<T,RevRxn> getEquivRevRxns(T rxnId, Map<T,RevRxn> rxns) {
    Map<T,RevRxn> m = new TreeMap<T,RevRxn>();
    // rxnId must be a key of rxns; otherwise rxn is null and the comparison dereferences it.
    RevRxn rxn = rxns.get(rxnId);
    for(Entry<T,RevRxn> e : rxns.entrySet()) {
      RevRxn r = e.getValue();
      if(equivRevRxns(r,rxn)) {
        m.put(e.getKey(),r);
      }
    }
    m.remove(rxnId);
    return m;
  }
  
  // Get IRREV reaction ids that are equivalent to the given reaction
  public static <T extends Comparable<? super T>> Set<T> getEquivIrrevRxnIds(T rxnId, Map<T,IrrevRxn> rxns) {
    // This is the key set of a new map built on each call, so changing it leaves rxns untouched.
    return getEquivIrrevRxns(rxnId, rxns).keySet();
  }

  // Get REV reaction ids that are equivalent to the given reaction
  public static <T extends Comparable<? super T>> Set<T> getEquivRevRxnIds(T rxnId, Map<T,RevRxn> rxns) {
    return getEquivRevRxns(rxnId, rxns).keySet();
  }
  
  /**
   * Groups ids whose reactions are equivalent, each group as a sorted set. A reaction with no
   * equivalent appears in no group, and an empty map gives an empty collection. Only later entries
   * are searched, so each pair is tested once.
   */
  public static <T extends Comparable<? super T>> Collection<Set<T>> getEquivIrrevRxnIds(Map<T,IrrevRxn> rxns) {
    List<Set<T>> equivs = new LinkedList<Set<T>>();
    
    // Copy the entries to allow for sublist traversal
    List<Entry<T,IrrevRxn>> rxnEntries = new ArrayList<Entry<T,IrrevRxn>> (rxns.entrySet());
    
    for(ListIterator<Entry<T,IrrevRxn>> i = rxnEntries.listIterator(); i.hasNext(); ) {
      Entry<T,IrrevRxn> e1 = i.next();
      T r1Name = e1.getKey();
      IrrevRxn r1 = e1.getValue();
      int index = i.nextIndex(); // Protect i during j
      for(ListIterator<Entry<T,IrrevRxn>> j = rxnEntries.listIterator(index); j.hasNext(); ) {
        Entry<T,IrrevRxn> e2 = j.next();
        T r2Name = e2.getKey();
        IrrevRxn r2 = e2.getValue();
        if(equivIrrevRxns(r2, r1)) {
          addEquivRxns(r2Name, r1Name, equivs);
          // Stopping at the first later match is enough: the outer loop reaches that match and
          // links it to its own next match, so each group grows as a chain.
          break; // At most one equiv rxn!!!
        }
      }
    }
    
    return equivs;
  }
  
  /**
   * Same grouping as for irreversible reactions, but a reaction written backwards also joins the
   * group.
   */
  public static <T extends Comparable<? super T>> Collection<Set<T>> getEquivRevRxnIds(Map<T,RevRxn> rxns) {
    List<Set<T>> equivs = new LinkedList<Set<T>>();
    
    // Copy the entries to allow for sublist traversal
    List<Entry<T,RevRxn>> rxnEntries = new ArrayList<Entry<T,RevRxn>> (rxns.entrySet());
    
    for(ListIterator<Entry<T,RevRxn>> i = rxnEntries.listIterator(); i.hasNext(); ) {
      Entry<T,RevRxn> e1 = i.next();
      T r1Name = e1.getKey();
      RevRxn r1 = e1.getValue();
      int index = i.nextIndex(); // Protect i during j
      for(ListIterator<Entry<T,RevRxn>> j = rxnEntries.listIterator(index); j.hasNext(); ) {
        Entry<T,RevRxn> e2 = j.next();
        T r2Name = e2.getKey();
        RevRxn r2 = e2.getValue();
        if(equivRevRxns(r2, r1)) {
          addEquivRxns(r2Name, r1Name, equivs);
          break; // At most one equiv rxn!!!
        }
      }
    }
    
    return equivs;
  }
  
  /**
   * Same grouping; sources match only when their species are equal.
   */
  public static <T extends Comparable<? super T>> Collection<Set<T>> getEquivSourceRxnIds(Map<T,SourceRxn> rxns) {
    List<Set<T>> equivs = new LinkedList<Set<T>>();
    
    // Copy the entries to allow for sublist traversal
    List<Entry<T,SourceRxn>> rxnEntries = new ArrayList<Entry<T,SourceRxn>> (rxns.entrySet());
    
    for(ListIterator<Entry<T,SourceRxn>> i = rxnEntries.listIterator(); i.hasNext(); ) {
      Entry<T,SourceRxn> e1 = i.next();
      T r1Name = e1.getKey();
      SourceRxn r1 = e1.getValue();
      int index = i.nextIndex(); // Protect i during j
      for(ListIterator<Entry<T,SourceRxn>> j = rxnEntries.listIterator(index); j.hasNext(); ) {
        Entry<T,SourceRxn> e2 = j.next();
        T r2Name = e2.getKey();
        SourceRxn r2 = e2.getValue();
        if(equivSourceRxns(r2, r1)) {
          addEquivRxns(r2Name, r1Name, equivs);
          break; // At most one equiv rxn!!!
        }
      }
    }
    
    return equivs;
  }
  
  public static <T extends Comparable<? super T>> Collection<Set<T>> getEquivSinkRxnIds(Map<T,SinkRxn> rxns) {
    List<Set<T>> equivs = new LinkedList<Set<T>>();
    
    // Copy the entries to allow for sublist traversal
    List<Entry<T,SinkRxn>> rxnEntries = new ArrayList<Entry<T,SinkRxn>> (rxns.entrySet());
    
    for(ListIterator<Entry<T,SinkRxn>> i = rxnEntries.listIterator(); i.hasNext(); ) {
      Entry<T,SinkRxn> e1 = i.next();
      T r1Name = e1.getKey();
      SinkRxn r1 = e1.getValue();
      int index = i.nextIndex(); // Protect i during j
      for(ListIterator<Entry<T,SinkRxn>> j = rxnEntries.listIterator(index); j.hasNext(); ) {
        Entry<T,SinkRxn> e2 = j.next();
        T r2Name = e2.getKey();
        SinkRxn r2 = e2.getValue();
        if(equivSinkRxns(r2, r1)) {
          addEquivRxns(r2Name, r1Name, equivs);
          break; // At most one equiv rxn!!!
        }
      }
    }
    
    return equivs;
  }
  
  public static <T extends Comparable<? super T>> Collection<Set<T>> getEquivRevExchRxnIds(Map<T,RevExchRxn> rxns) {
    List<Set<T>> equivs = new LinkedList<Set<T>>();
    
    // Copy the entries to allow for sublist traversal
    List<Entry<T,RevExchRxn>> rxnEntries = new ArrayList<Entry<T,RevExchRxn>> (rxns.entrySet());
    
    for(ListIterator<Entry<T,RevExchRxn>> i = rxnEntries.listIterator(); i.hasNext(); ) {
      Entry<T,RevExchRxn> e1 = i.next();
      T r1Name = e1.getKey();
      RevExchRxn r1 = e1.getValue();
      int index = i.nextIndex(); // Protect i during j
      for(ListIterator<Entry<T,RevExchRxn>> j = rxnEntries.listIterator(index); j.hasNext(); ) {
        Entry<T,RevExchRxn> e2 = j.next();
        T r2Name = e2.getKey();
        RevExchRxn r2 = e2.getValue();
        if(equivRevExchRxns(r2, r1)) {
          addEquivRxns(r2Name, r1Name, equivs);
          break; // At most one equiv rxn!!!
        }
      }
    }
    
    return equivs;
  }
  
  // Utility function for finding redundant sets
  private static <T extends Comparable<? super T>> void addEquivRxns(T rxnName1, T rxnName2, Collection<Set<T>> equivalentRxns) {
    for(Set<T> rxns : equivalentRxns) {
      // Only the first set holding either name is extended. Two existing sets are never merged, so
      // grouping relies on links arriving in the chain order above.
      if(rxns.contains(rxnName1) || rxns.contains(rxnName2)) {
        rxns.add(rxnName1);
        rxns.add(rxnName2);
        return;
      }
    }
    
    // Did not find a redundant set, add a new one
    Set<T> redundants = new TreeSet<T>();
    redundants.add(rxnName1);
    redundants.add(rxnName2);
    equivalentRxns.add(redundants);
  }
  
  
  
  /*
   * ----------------------------------------------------------------------------------------
   * Reverse reaction functions (IRREV reactions have unequal but negatively opposite sides)
   * ----------------------------------------------------------------------------------------
   */

  // Get the reverse IRREV reaction
  public static <T extends Comparable<? super T>> Set<T> getReverseIrrevRxnIds(T rxnId, Map<T, IrrevRxn> rxns) {
    return getReverseIrrevRxns(rxnId, rxns).keySet();
  }
  
  // Get all source reactions that are reverses of the given sink
  public static <T extends Comparable<? super T>> Set<T> getReverseSourceRxnIds(SinkRxn sink, Map<T, SourceRxn> rxns) {
    return getReverseSourceRxns(sink,rxns).keySet();
  }
  
  // Get all sink reactions that are reverses of the given source
  public static <T extends Comparable<? super T>> Set<T> getReverseSinkRxnIds(SourceRxn source, Map<T, SinkRxn> rxns) {
    return getReverseSinkRxns(source, rxns).keySet();
  }


  // Get all reverse IRREV reactions
  public static <T extends Comparable<? super T>> Map<T, IrrevRxn> getReverseIrrevRxns(T rxnId, Map<T, IrrevRxn> rxns) {
    Map<T, IrrevRxn> reverseRxns = new TreeMap<T, IrrevRxn>();
    // rxnId must be a key of rxns. Unlike the equivalence lookup, its own id is not removed, so it
    // is listed whenever its two sides are proportional to each other.
    IrrevRxn r1 = rxns.get(rxnId);
    for(Entry<T,IrrevRxn> e : rxns.entrySet()) {
      IrrevRxn r2 = e.getValue();
      if(reverseIrrevRxns(r1, r2)) {
        reverseRxns.put(e.getKey(), r2);
      }
    }
    return reverseRxns;
  }
  
  // Get the source reactions that are reverses of the given sink
  public static <T extends Comparable<? super T>> Map<T, SourceRxn> getReverseSourceRxns(SinkRxn sink, Map<T, SourceRxn> rxns) {
    Map<T, SourceRxn> reverseRxns = new TreeMap<T, SourceRxn>();
    // Every source whose species equals the sink's is collected, so several ids may come back.
    for(Entry<T, SourceRxn> e : rxns.entrySet()) {
      SourceRxn source = e.getValue();
      if(reverseExchangeRxns(source, sink)) {
        reverseRxns.put(e.getKey(), source);
      }
    }
    return reverseRxns;
  }
  
  // Get the sink reactions that are reverses of the given source
  public static <T extends Comparable<? super T>> Map<T, SinkRxn> getReverseSinkRxns(SourceRxn source, Map<T, SinkRxn> rxns) {
    Map<T, SinkRxn> reverseRxns = new TreeMap<T, SinkRxn>();
    for(Entry<T, SinkRxn> e : rxns.entrySet()) {
      SinkRxn sink = e.getValue();
      if(reverseExchangeRxns(source, sink)) {
        reverseRxns.put(e.getKey(), sink);
      }
    }
    return reverseRxns;
  }
}
