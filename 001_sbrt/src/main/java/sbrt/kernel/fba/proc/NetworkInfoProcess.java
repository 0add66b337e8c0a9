package sbrt.kernel.fba.proc;

import java.util.Collection;
import java.util.Set;

import sbrt.kernel.fba.CatalyzedFluxome;
import sbrt.kernel.fba.comp.RedundRxnRemover;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.algebra.SparseDoubleMatrix;
import sbrt.kernel.utilities.Util;

/**
 * Gathers the names, the stoichiometric matrix and the equivalent reactions of a fluxome; each run
 * adds one <code>Results</code>.
 */
public final class NetworkInfoProcess<F extends CatalyzedFluxome> extends FbaProcess<F, NetworkInfoProcess.Results<F>>
{
	private final F fluxome;

	public NetworkInfoProcess(F fluxome)
	{
		Util.nullCheck(fluxome);
		this.fluxome = fluxome;
	}

	@Override
	public F getFluxome()
	{
		return fluxome;
	}

	public void run(ResultsManager<Results<F>> resultsManager)
	{
		resultsManager.addData(new Results<F>(fluxome));
	}

	/**
	 * The information about one fluxome, taken when the results are made.
	 */
	public static final class Results<F extends CatalyzedFluxome>
	{
		private final Set<String> rxnNames;
		private final Set<String> species;
		private final Set<String> catalysts;
		private final SparseDoubleMatrix<String, String> stoichMatrix;
		private final Collection<Set<String>> equivRxns;

		private Results(F fluxome)
		{
			rxnNames = fluxome.getRxnNames();
			species = fluxome.getSpecies();
			catalysts = fluxome.getCatalysts();
			stoichMatrix = fluxome.getStoichMatrix();
			equivRxns = RedundRxnRemover.getEquivRxns(fluxome);
		}

		public Set<String> getRxnNames()
		{
			return rxnNames;
		}

		public Set<String> getChemSpecies()
		{
			return species;
		}

		public Set<String> getCatalysts()
		{
			return catalysts;
		}

		/**
		 * Rows are chemical species and columns reactions.
		 */
		public SparseDoubleMatrix<String, String> getStoichMatrix()
		{
			return stoichMatrix;
		}

		/**
		 * Each set holds reactions of one kind that are proportional to each other.
		 */
		public Collection<Set<String>> getEquivRxns()
		{
			return equivRxns;
		}
	}
}
