package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sbrt.kernel.fba.ChemRxn;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.IrrevRxn;
import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.IrrevRxnFluxomeV1;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.MixedFluxomeV1;
import sbrt.kernel.fba.RevExchRxn;
import sbrt.kernel.fba.RevRxn;
import sbrt.kernel.fba.RxnComparer;
import sbrt.kernel.fba.SinkRxn;
import sbrt.kernel.fba.SourceRxn;

/**
 * A class for removing redundant reactions from a 'metabolic' stoichiometric
 * matrix. Here 'redundant' means 'equivalent'.
 *
 */
public class RedundRxnRemover
{
    /**
     * Removes redundant reactions from the specified fluxome and returns a new
     * 'subnetwork' fluxome. Here 'redundant' means 'equivalent'.
     * 
     * @param fluxome A fluxome.
     * @return A fluxome lacking redundant reactions in the input.
     */
    public static MixedFluxome remove(MixedFluxome fluxome)
    {
        // Keeps one name from each group of equivalent reactions, plus every reaction that has no
        // equivalent.
        Set<String> rxnNames = getRxns(fluxome); // A non-redundant rxn id set.
        return MixedFluxomeV1.make(rxnNames, fluxome); // A new subnetwork
                                                       // fluxome.
    }

    /**
     * Removes redundant reactions from the specified fluxome and returns a new
     * 'subnetwork' fluxome. Here 'redundant' means 'equivalent'.
     * 
     * @param fluxome A fluxome.
     * @return A fluxome lacking redundant reactions in the input.
     */
    public static IrrevRxnFluxome remove(IrrevRxnFluxome fluxome)
    {
        // Same reduction as the mixed overload, keeping the irreversible fluxome type.
        Set<String> rxnNames = getRxns(fluxome); // Get a non-redundant rxn id
                                                 // set.
        return IrrevRxnFluxomeV1.make(rxnNames, fluxome); // Return a new
                                                          // subnetwork fluxome.
    }

    // Returns a set of all non-equivalent reaction names in the given fluxome.
    private static Set<String> getRxns(Fluxome fluxome)
    {
        // Redundant names are removed from this set directly, so it must be modifiable.
        Set<String> rxnNames = fluxome.getRxnNames(); // A modifiable set of
                                                      // rxn names.
        Collection<Set<String>> equivRxns = getEquivRxns(fluxome);
        // Returns the equivalent reactions (in sets) in the given fluxome.
        // Remove the names after the first one from each set.
        for ( Set<String> equivs : equivRxns )
        {
            // Each group must hold at least one name, since an empty group makes next() throw
            // NoSuchElementException. The first name in the group's iteration order is the one
            // kept.
            Iterator<String> i = equivs.iterator();
            i.next();
            while ( i.hasNext() )
                rxnNames.remove(i.next());
        }
        return rxnNames; // Return the resultant set of rxn names.
    }

    /**
     * Returns the redundant, or equivalent, reactions from the specified
     * fluxome.
     * 
     * @param fluxome A fluxome.
     * @return The set of equivalent reactions in the input.
     */
    public static Collection<Set<String>> getEquivRxns(Fluxome fluxome)
    {
        // Reactions are compared only against others of the same kind, so e.g. an irreversible
        // reaction is never grouped with a reversible one.
        Map<String, ? extends ChemRxn> rxns = fluxome.getRxns();
        // Categorize reactions by class type.
        Map<String, IrrevRxn> irrevRxns = new TreeMap<>();
        Map<String, RevRxn> revRxns = new TreeMap<>();
        Map<String, SourceRxn> sourceRxns = new TreeMap<>();
        Map<String, SinkRxn> sinkRxns = new TreeMap<>();
        Map<String, RevExchRxn> revExchRxns = new TreeMap<>();
        List<Set<String>> equivRxns = new LinkedList<>();

        for ( Map.Entry<String, ? extends ChemRxn> e : rxns.entrySet() )
        {
            String rxnName = e.getKey(); // Get the rxn name.
            ChemRxn r = e.getValue(); // Get the rxn.

            // The first matching type wins, so the order of these tests decides where a reaction
            // that is an instance of several types goes.
            if ( r instanceof IrrevRxn )
                irrevRxns.put(rxnName, (IrrevRxn) r);
            else if ( r instanceof RevRxn )
                revRxns.put(rxnName, (RevRxn) r);
            else if ( r instanceof SourceRxn )
                sourceRxns.put(rxnName, (SourceRxn) r);
            else if ( r instanceof SinkRxn )
                sinkRxns.put(rxnName, (SinkRxn) r);
            else if ( r instanceof RevExchRxn )
                revExchRxns.put(rxnName, (RevExchRxn) r);
            else
            {
                // Any other reaction type aborts the whole call before any comparison is made.
                String s = "Invalid reaction type: " + r.getClass().getCanonicalName();
                throw new UnsupportedOperationException(s);
            }
        }

        // Add the equivalent reactions for each list.
        equivRxns.addAll(RxnComparer.getEquivIrrevRxnIds(irrevRxns));
        equivRxns.addAll(RxnComparer.getEquivRevRxnIds(revRxns));
        equivRxns.addAll(RxnComparer.getEquivSourceRxnIds(sourceRxns));
        equivRxns.addAll(RxnComparer.getEquivSinkRxnIds(sinkRxns));
        equivRxns.addAll(RxnComparer.getEquivRevExchRxnIds(revExchRxns));

        // Groups come out by kind: irreversible, reversible, source, sink, then reversible
        // exchange.
        return equivRxns; // Return the equivalent rxn sets.
    }
}
