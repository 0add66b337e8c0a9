package sbrt.shell.mng.fba;

import java.io.PrintWriter;

import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.fba.comp.RxnDeletionComputer;
import sbrt.shell.mng.ManagerInput;

/**
 * Shared helper for the managers of deletion experiments.
 */
public abstract class RxnDeletionManager extends FbaManager {

    /**
     * A deletion computer over the optimizer of FbaOptManager.getMixedComp. The optional Zero
     * Cutoff decides which wildtype fluxes count as zero.
     */
    public static RxnDeletionComputer<MixedFluxome> getMixedDelComp(
	    final ManagerInput<String, String> input, final PrintWriter out) {
	double zeroCutoff = getZeroCutoff(input, out);
	FbaOptimizer<MixedFluxome> optimizer = FbaOptManager.getMixedComp(input, out);
	RxnDeletionComputer<MixedFluxome> computer =
		new RxnDeletionComputer<MixedFluxome>(optimizer);
	computer.setZeroCutoff(zeroCutoff);
	return computer;
    }
}
