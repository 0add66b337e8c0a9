/*
 * Runs a Mann-Whitney U test on two numeric samples and adds exactly one MannWhitneyResults to the
 * given ResultsManager on each run call. Both samples must be set through their setters before
 * run, or checkState throws IllegalStateException. The setters keep references to the lists, so
 * changes made to them later show up in the next run.
 */
package sbrt.kernel.math.stat.proc;

import java.util.List;

import sbrt.kernel.KernelProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.stat.comp.MannWhitneyResults;
import sbrt.kernel.math.stat.comp.MannWhitneyU;

public class MwUAnalysis<V> implements KernelProcess<MannWhitneyResults> {

    /**
     * Created once in the constructor and reused by every run.
     */
    private final MannWhitneyU uTester;
    private List<? extends Number> sampleA;
    private List<? extends Number> sampleB;

    public MwUAnalysis() {
        uTester = new MannWhitneyU();
    }

    /**
     * Sets the first sample
     * 
     * @param sampleA first sample
     */
    public void setSampleA(List<? extends Number> sampleA) {
        if (sampleA == null) {
            throw new NullPointerException("'sampleA' cannot be null.");
        }
        this.sampleA = sampleA;
    }

    /**
     * Sets the second sample
     * 
     * @param sampleB second sample
     */
    public void setSampleB(List<? extends Number> sampleB) {
        if (sampleB == null) {
            throw new NullPointerException("'sampleB' cannot be null.");
        }
        this.sampleB = sampleB;
    }

    /**
     * Checks whether or not both samples have been provided.
     * An {@code IllegalStateException} is thrown if <b>any</b> of the samples haven't been set.
     */
    private void checkState() {
        if (sampleA == null) {
            String s = "Sample A was not provided.";
            throw new IllegalStateException(s);
        }
        if (sampleB == null) {
            String s = "Sample B was not provided.";
            throw new IllegalStateException(s);
        }
    }

    @Override
    public void run(ResultsManager<MannWhitneyResults> resultsManager) {
        // Fails before any computation if either sample is missing.
        checkState();

        double u = uTester.getU(sampleA, sampleB);
        int sizeA = sampleA.size();
        int sizeB = sampleB.size();
        // n1 and n2 come from the tester given both sizes, so the threshold below tests whatever
        // getN1 returns.
        int n1 = uTester.getN1(sizeA, sizeB);
        int n2 = uTester.getN2(sizeA, sizeB);

        // With n1 of 20 or less the result holds only U and both counts; with n1 = 21 the t value
        // from U, n1 and n2 is also stored.
        if (n1 <= 20) {
            MannWhitneyResults r = new MannWhitneyResults(u, n1, n2);
            resultsManager.addData(r);
        } else {
            double t = uTester.getT(u, n1, n2);
            MannWhitneyResults r = new MannWhitneyResults(u, t, n1, n2);
            resultsManager.addData(r);
        }
    }
}
