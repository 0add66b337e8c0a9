package sbrt.kernel.fba.proc;

import java.util.Collections;
import java.util.Map;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.utilities.ProgressMonitor;

/**
 * Runs the optimizer once for each objective function of the source, under the optimizer's own
 * constraints: a {@link CvObjectiveFunctionProcess} with a single, empty set of constraints, so the
 * results end with one break point.
 */
public final class ObjFunAnalysis<F extends Fluxome>
	extends FbaProcess<F, FbaOptimizer<F>.Results>
	implements MonitoredProcess<FbaOptimizer<F>.Results>
{
	private final CvObjectiveFunctionProcess<F> process;

	public ObjFunAnalysis(FbaOptimizer<F> computer)
	{
		process = new CvObjectiveFunctionProcess<F>(computer);
		Map<String, Interval> none = Collections.emptyMap();
		process.setConstraintSource(Collections.singletonList(new FluxConstraints(none)));
	}

	@Override
	public F getFluxome()
	{
		return process.getFluxome();
	}

	public void setOptimizationSense(OptSense sense)
	{
		process.setOptimizationSense(sense);
	}

	public void setObjectiveFunctionSource(Iterable<? extends MathExpr<String>> objectiveSource)
	{
		process.setObjectiveFunctionSource(objectiveSource);
	}

	@Override
	public ProgressMonitor getProgress()
	{
		return process.getProgress();
	}

	public void run(ResultsManager<FbaOptimizer<F>.Results> resultsManager)
	{
		process.run(resultsManager);
	}
}
