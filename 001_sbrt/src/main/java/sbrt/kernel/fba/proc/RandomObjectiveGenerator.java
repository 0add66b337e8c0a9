/*
 * Builds random linear objective functions over every reaction of the fluxome. setIterations and
 * setRandom must come before run, which adds one combination per iteration to the results manager
 * while the progress monitor counts them and is stopped even when a runtime exception escapes.
 */
package sbrt.kernel.fba.proc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

/**
 * Generates random objective functions: each iteration adds a linear combination of all the
 * reactions of the fluxome, each coefficient drawn uniformly from [-1, 1).
 */
public final class RandomObjectiveGenerator<F extends Fluxome>
	extends FbaProcess<F, LinearComb<String>>
	implements MonitoredProcess<LinearComb<String>>
{
	private final F fluxome;
	private final PercentProgressMonitor progress;
	/**
	 * -1 marks "never set".
	 */
	private int iterations = -1;
	private Random random;

	public RandomObjectiveGenerator(F fluxome)
	{
		Util.nullCheck(fluxome);
		this.fluxome = fluxome;
		progress = new PercentProgressMonitor();
	}

	@Override
	public F getFluxome()
	{
		return fluxome;
	}

	public void setIterations(int iterations)
	{
		this.iterations = iterations;
	}

	public void setRandom(Random random)
	{
		this.random = random;
	}

	@Override
	public ProgressMonitor getProgress()
	{
		return progress.asUnmodifiable();
	}

	public void run(ResultsManager<LinearComb<String>> resultsManager)
	{
		// Zero iterations pass this check; the monitor is then only started, completed and
		// stopped.
		if (iterations < 0 || random == null)
			throw new IllegalStateException("The iterations or the random source was never set.");
		try {
			progress.resetCount();
			progress.setTotal(iterations);
			progress.start();
			for (int i = 0; i < iterations; i++)
			{
				List<HashLinearComb.Term<String>> terms = new ArrayList<HashLinearComb.Term<String>>();
				// Takes one draw from the shared Random per reaction, so the same seed and the
				// same reaction order give the same coefficients.
				for (String rxn : fluxome.getRxnNames())
					terms.add(new HashLinearComb.Term<String>(rxn, 2 * random.nextDouble() - 1));
				resultsManager.addData(new HashLinearComb<String>(terms, 0.0, 0.0));
				progress.increment();
			}
			progress.complete();
			progress.stop();
		}
		catch (RuntimeException e) {
			if (!progress.stopped())
				progress.stop();
			throw e;
		}
	}
}
