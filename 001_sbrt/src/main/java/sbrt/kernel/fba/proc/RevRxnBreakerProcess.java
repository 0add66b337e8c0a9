package sbrt.kernel.fba.proc;

import java.util.LinkedHashMap;
import java.util.Map;

import sbrt.kernel.KernelProcess;
import sbrt.kernel.fba.ChemRxn;
import sbrt.kernel.fba.IrrevRxn;
import sbrt.kernel.fba.RevExchRxn;
import sbrt.kernel.fba.RevRxn;
import sbrt.kernel.fba.SinkRxn;
import sbrt.kernel.fba.SourceRxn;
import sbrt.kernel.io.ResultsManager;

/**
 * Adds the reactions with each reversible one broken in two irreversible ones: R1 gives R1_f, its
 * forward direction, and R1_b, its backward one. A reversible exchange, whichever side Surroundings
 * stands on, gives the sink as X_f and the source as X_b, as a positive flux removes its species.
 * Irreversible reactions, sources and sinks are kept as they are.
 */
public final class RevRxnBreakerProcess implements KernelProcess<Map<String, ChemRxn>>
{
	public static final String FORWARD = "_f";
	public static final String BACKWARD = "_b";

	private Map<String, ChemRxn> rxns;

	public void setRxns(Map<String, ChemRxn> rxns)
	{
		this.rxns = rxns;
	}

	public void run(ResultsManager<Map<String, ChemRxn>> resultsManager)
	{
		if (rxns == null)
			throw new IllegalStateException("The reactions were never set.");
		Map<String, ChemRxn> broken = new LinkedHashMap<String, ChemRxn>();
		for (Map.Entry<String, ChemRxn> e : rxns.entrySet())
		{
			String name = e.getKey();
			ChemRxn rxn = e.getValue();
			if (rxn instanceof RevRxn)
			{
				put(broken, name + FORWARD, new IrrevRxn(rxn.getReactants(), rxn.getProducts()));
				put(broken, name + BACKWARD, new IrrevRxn(rxn.getProducts(), rxn.getReactants()));
			}
			else if (rxn instanceof RevExchRxn)
			{
				String species = ((RevExchRxn) rxn).getSpecies();
				put(broken, name + FORWARD, new SinkRxn(species));
				put(broken, name + BACKWARD, new SourceRxn(species));
			}
			else
				put(broken, name, rxn);
		}
		resultsManager.addData(broken);
	}

	/**
	 * A name made by breaking may not be one the network already has.
	 */
	private void put(Map<String, ChemRxn> broken, String name, ChemRxn rxn)
	{
		if (broken.put(name, rxn) != null || (rxns.containsKey(name) && rxns.get(name) != rxn))
			throw new IllegalArgumentException("The reaction name '" + name
				+ "' occurs twice after breaking the reversible reactions.");
	}
}
