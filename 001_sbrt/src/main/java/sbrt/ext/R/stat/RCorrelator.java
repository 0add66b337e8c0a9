package sbrt.ext.R.stat;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.rosuda.JRI.REXP;
import org.rosuda.JRI.RVector;

import sbrt.ext.R.R;
import sbrt.kernel.math.stat.comp.CorrResult;
import sbrt.kernel.math.stat.comp.Correlator;

/**
 * Provides the most basic methods for correlation using R.
 */
public abstract class RCorrelator<V> implements Correlator<V, RCorrelator.Result> {
    /**
     * The key from the shared R lock. It is overwritten on each corr call, and the lock is global,
     * so only one correlation runs in R at a time.
     */
    private Object key; // used to lock the resource

    /**
     * Demo: y runs 1..10 and x is ordered in reverse in two blocks, so all three measures should
     * show a negative coefficient.
     */
    public static void main(String[] args) {
        Double[] x = { 10d, 9d, 8d, 7d, 6d, 1d, 2d, 3d, 4d, 5d };
        Double[] y = { 1d, 2d, 3d, 4d, 5d, 6d, 7d, 8d, 9d, 10d };
        System.out.println("Starting R");
        R.startR();

        System.out.println("Pearson");
        System.out.println(new RPearson<Integer>().corr(x, y));
        System.out.println("\nSpearman");
        System.out.println(new RSpearman<Integer>().corr(x, y));
        System.out.println("\nKendall");
        System.out.println(new RKendall<Integer>().corr(x, y));

    }

    /**
     * Gets the name of the correlation measure to be employed (e.g.,
     * "kendall").
     */
    protected abstract String getCorrName();

    /**
     * Computes the correlation of x and y. Note that the values in x and y
     * won't be entirely correlated. Any values that do not appear in both maps
     * will be ignored.
     * 
     * @return the result
     */
    public final Result corr(Map<? extends V, Double> xValues, Map<? extends V, Double> yValues) {
        // Both lists grow together, so index i in x and index i in y always come from the same map
        // key.
        List<Double> x = new LinkedList<Double>();
        List<Double> y = new LinkedList<Double>();

        for (Map.Entry<? extends V, Double> e : xValues.entrySet()) {
            V key = e.getKey();
            Double yValue = yValues.get(key);

            // A key that is missing from yValues, or that maps to null there, is skipped. Keys
            // found only in yValues are never visited.
            if (yValue == null) {
                continue;
            }

            Double xValue = e.getValue();
            x.add(xValue);
            y.add(yValue);
        }

        return corr(x, y);
    }

    /**
     * Computes the correlation of x and y.
     * 
     * @return the result
     */
    public final Result corr(Double[] x, Double[] y) {
        return corr(Arrays.asList(x), Arrays.asList(y));
    }

    public final Result corr(Collection<Double> x, Collection<Double> y) {
        // If the lock is already held, this throws before the try, so the finally never releases
        // another owner's lock.
        key = R.lock();
        try {
            setXY(x, y);
            String name = getCorrName();
            // The empty third argument keeps R's default alternative. The name goes in cor.test's
            // fourth position, which is method. It reads the globals x and y set just before.
            String statement = "cor.test(x, y, , \"" + name + "\")";
            REXP rResult = R.eval(statement, key);
            Result result = convertResult(rResult);
            return result;
        }
        finally {
            R.unlock(key);
        }
    }

    private void setXY(Collection<Double> x, Collection<Double> y) {
        int xSize = x.size();
        int ySize = y.size();

        // Sizes are checked before anything is sent to R, so unequal inputs leave R's x and y
        // unchanged.
        if (xSize != ySize) {
            String s = "x and y are not the same size";
            throw new IllegalArgumentException(s);
        }

        String xString = getRVector("x", x);
        String yString = getRVector("y", y);
        R.eval(xString, key);
        R.eval(yString, key);
    }

    private Result convertResult(REXP corrEvalResult) {
        // The result is null when R returned no value for the statement.
        if (corrEvalResult == null) {
            String s = "R did not perform the computation.";
            throw new IllegalStateException(s);
        }

        RVector v = corrEvalResult.asVector();
        // statistic, estimate and p.value are element names of the list that cor.test returns.
        double stat = v.at("statistic").asDouble();
        double estimate = v.at("estimate").asDouble();
        double p = v.at("p.value").asDouble();
        return new Result(stat, estimate, p);
    }

    /**
     * Gets an R vector, so that it can be set as a global variable in R. Should
     * be along the lines of x <- c(1, 2.3, 9);
     */
    private String getRVector(String varName, Collection<Double> vector) {
        int size = vector.size();
        // This is only an initial capacity of 10 characters per value (3 values give 30), and the
        // builder grows past it.
        final int INTEGER_SIZE = 10;
        final int MAX_SIZE = size * INTEGER_SIZE;
        StringBuilder vBuilder = new StringBuilder(MAX_SIZE);
        vBuilder.append(varName + " <- c(");
        Iterator<Double> i = vector.iterator();

        while (i.hasNext()) {
            Double x = i.next();
            // A null element throws NullPointerException. For example, 1.0 and 2.3 give "x <-
            // c(1.0,2.3)".
            vBuilder.append(x.toString());

            if (i.hasNext()) {
                vBuilder.append(",");
            }

        }

        vBuilder.append(")");
        return vBuilder.toString();
    }

    /**
     * Immutable holder for the three numbers read from cor.test.
     */
    public static final class Result implements CorrResult {
        private final double stat;
        private final double estimate;
        private final double p;

        private Result(double stat, double estimate, double p) {
            this.stat = stat;
            this.estimate = estimate;
            this.p = p;
        }

        public double getStatistic() {
            return stat;
        }

        @Override
        public double getCoeff() {
            return estimate;
        }

        public double getP() {
            return p;
        }

        @Override
        public String toString() {
            return "stat = " + stat + ", coeff = " + estimate + ", p = " + p;
        }

    }

}
