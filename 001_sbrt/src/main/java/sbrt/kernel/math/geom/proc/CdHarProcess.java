package sbrt.kernel.math.geom.proc;

import java.util.Map;
import java.util.Random;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.ExceededLimitException;
import sbrt.kernel.math.geom.ConvexPolytope;
import sbrt.kernel.math.geom.comp.CdHarComp;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;

/**
 * Runs a Hit & Run process using the Coordinate Directions algorithm (see
 * {@link CdHarComp}).
 * <p>
 * This object can be used to set the component parameters and algorithm details
 * for the points. This is done without instantiating a {@link CdHarComp}. After
 * all the parameters and algorithm details are set, this object takes care of
 * handling the computer creation and the process details. It will also provide
 * a {@link ProgressMonitor} for it.
 *
 * @param <V> the data type for the points' domain.
 *
 */
public final class CdHarProcess<V> implements MonitoredProcess<CdHarComp<V>.Results> {
	/**
	 * One computer serves the whole life of the process. Point, random, tolerance and chord length
	 * go straight to it, and only the three counters below are kept here.
	 */
	private final PercentProgressMonitor progress;
	private final CdHarComp<V> computer;
	private int iterations;
	private int pointsPerPoint;
	private int maxObstructedMoves;

	/**
	 * Creates the process with a specific polytope. After this, all the
	 * parameters and algorithm details need to be set.
	 *
	 * @param polytope the polytope in which to compute points.
	 *
	 * @throws NullPointerException if <code>polytope</code> is
	 * <code>null</code>.
	 */
	public CdHarProcess(ConvexPolytope<V> polytope) {
		this.computer = new CdHarComp<V>(polytope);
		this.progress = new PercentProgressMonitor();

		// -1 marks a counter as never set. The setters reject negatives, so only the constructor
		// can leave a value below 0, and checkState relies on that.
		this.iterations = -1;
		this.pointsPerPoint = -1;
		this.maxObstructedMoves = -1;
	}

	/**
	 * Sets the start point <code>X<sub>0</sub></code>.
	 * <p>
	 * The start point will be each iteration's start point. All the values have
	 * to be within their variables' limits in the polytope. Must be called
	 * before each run.
	 * <p>
	 * If any parameter of the component, the polytope bounds or any other
	 * algorithm detail is changed then this method needs to be called again.
	 *
	 * @param startPoint the start point to use. Must be the same size as the
	 * polytope's number of variables, and the number of values can't exceed the
	 * number of variables.
	 *
	 * @throws NullPointerException if <code>startPoint</code> is
	 * <code>null</code>.
	 * @throws IllegalArgumentException if <code>startPoint</code> is not the
	 * same size as the polytope's number of variables or it has
	 * <code>null</code> as a value.
	 * @throws IllegalArgumentException if <code>startPoint</code> exceeds the
	 * polytope's number of variables.
	 * @throws IllegalArgumentException if a variable in <code>startPoint</code>
	 * is out of limits.
	 */
	public void setPoint(Map<? extends V, Double> startPoint) {
		// Passed on unchanged; the checks and exceptions documented above are the computer's.
		computer.setPoint(startPoint);
	}

	/**
	 * Sets the <code>Random</code> to use in the computation of new points.
	 * <p>
	 * If any parameter of the component, the polytope bounds or any other
	 * algorithm detail is changed then this method needs to be called again.
	 *
	 * @param random the <code>Random</code> to use, should be completely
	 * garanteed that there is no possible reference to it elsewhere, making it
	 * vulnerable to synchronization issues.
	 *
	 * @throws NullPointerException if <code>random</code> is <code>null</code>.
	 */
	public void setRandom(Random random) {
		computer.setRandom(random);
	}

	/**
	 * Sets the constraint tolerance (a polytope's restriction is assumed to be
	 * satisfied if it lies within the range of the constraint's value +/-
	 * <code>tolerance</code>).
	 * <p>
	 * If any parameter of the component, the polytope bounds or any other
	 * algorithm detail is changed then this method needs to be called again.
	 *
	 * @param tolerance the tolerance &epsilon; to use, cannot be less than
	 * <code>MIN_TOLERANCE</code> or more than <code>MAX_TOLERANCE</code>.
	 *
	 * @throws IllegalArgumentException if <code>tolerance</code> is less than
	 * <code>MIN_TOLERANCE</code> or more than <code>MAX_TOLERANCE</code>.
	 */
	public void setConstraintTolerance(double tolerance) {
		computer.setConstraintTolerance(tolerance);
	}

	/**
	 * Sets the minimum length <code>L</code> of the chords.
	 * <p>
	 * If any parameter of the component, the polytope bounds or any other
	 * algorithm detail is changed then this method needs to be called again.
	 *
	 * @param minChordLength the minimum chord length to use, cannot be less
	 * than <code>0</code> or more than <code>MAX_CHORD_LENGTH</code>.
	 *
	 * @throws IllegalArgumentException if <code>minChordLength <  0</code> or
	 * it is more than <code>MAX_CHORD_LENGTH</code>.
	 */
	public void setMinChordLength(double minChordLength) {
		computer.setMinChordLength(minChordLength);
	}

	/**
	 * Sets the number of iterations <strong>i</strong> to perform in the
	 * process.
	 *
	 * @param iterations the number of iterations.
	 *
	 * @throws IllegalArgumentException if <code>iterations</code> is less than
	 * <code>0</code>.
	 */
	public void setIterations(int iterations) {
		// Zero is accepted and gives a run that computes nothing and adds no results.
		if (iterations < 0) {
			throw new IllegalArgumentException("iterations is less than 0: " + iterations);
		}
		this.iterations = iterations;
	}

	/**
	 * Sets the number of <code>pointsPerPoint</code> to compute in each
	 * iteration. A value of <code>pointsPerPoint=1</code> signifies that only
	 * one point will be computed in each iteration. Must be more than
	 * <code>0</code>.
	 *
	 * @param pointsPerPoint the number of points to compute.
	 *
	 * @throws IllegalArgumentException if <code>pointsPerPoint</code> is less
	 * than <code>1</code>.
	 */
	public void setPointsPerPoint(int pointsPerPoint) {
		if (pointsPerPoint < 1) {
			throw new IllegalArgumentException("pointsPerPoint is less than 1: " + pointsPerPoint);
		}
		this.pointsPerPoint = pointsPerPoint;
	}

	/**
	 * Sets the maximum number of obstructed movements per run.
	 *
	 * @param maxObstructedMoves the maximum number of obstructed movements (sum
	 * of all the unchanged variables in each {@link CdHarComp.Results}) to
	 * allow before throwing an {@link ExceededLimitException}.
	 *
	 * @throws IllegalArgumentException if <code>maxObstructedMoves</code> is
	 * less than <code>0</code>.
	 */
	public void setMaxObstructedMoves(int maxObstructedMoves) {
		// Zero is accepted: the first iteration with any unchanged variable then aborts the run.
		if (maxObstructedMoves < 0) {
			throw new IllegalArgumentException("maxObstructedMoves is less than 0: " + maxObstructedMoves);
		}
		this.maxObstructedMoves = maxObstructedMoves;
	}

	/**
	 * Asserts the process state and throws an <code>IllegalStateException</code>
	 * if it is not ready to be ran.
	 *
	 * @throws IllegalStateException if the iterations, the points per point or
	 * the maximum number of obstructed moves haven't been set.
	 */
	private void checkState() {
		if (iterations < 0) { //if iterations were not set
			throw new IllegalStateException("The number of iterations was never set.");
		}
		if (pointsPerPoint < 1) { //if the points per point were not set
			throw new IllegalStateException("The number of points per point was never set.");
		}
		if (maxObstructedMoves < 0) { //if the max number of obstructed moves wasn't set
			throw new IllegalStateException("The maximum number of obstructed moves was never set.");
		}
	}

	/**
	 * Returns the progress monitor for this process. It tracks the iterations
	 * made so far.
	 *
	 * @return this process' read-only progress monitor.
	 */
	public ProgressMonitor getProgress() {
		return progress.asUnmodifiable(); //ensure it's not modifiable from the outside, but it's modifiable from this object
	}

	/**
	 * Runs the process and adds all the results into a results manager.
	 *
	 * @param resultsManager the manager to which add all the results. Results
	 * will be added as soon as they are computed.
	 *
	 * @throws IllegalStateException if the process is not in a valid state to
	 * start a run since the iterations, points per point or obstructed moves
	 * were never set.
	 * @throws ExceededLimitException when the process is aborted for exceeding
	 * the number of allowed obstructed movements.
	 */
	public void run(ResultsManager<CdHarComp<V>.Results> resultsManager) {
		// Checked before the monitor is touched, so a rejected run leaves the previous progress as
		// it was.
		checkState();

		try {
			// Reset before start, so a second run on the same process counts from 0 up to
			// iterations again.
			progress.resetCount();
			progress.setTotal(iterations);
			progress.start();

			runProcess(resultsManager);

			progress.stop();
		} catch (RuntimeException e) {
			// Any unchecked failure, including the limit abort, still stops the monitor. The
			// stopped() test avoids a second stop() when the failure came after the monitor had
			// already stopped, and the same exception is then rethrown.
			if (!progress.stopped()) {
				progress.stop();
			}
			throw e;
		}
	}

	/**
	 * Runs this process.
	 */
	private final void runProcess(ResultsManager<CdHarComp<V>.Results> rm) {
		// The total spans all iterations of one run, not a single iteration, and starts again at 0
		// on every run.
		int totalObstructedMoves = 0;
		for (int i = 0; i < iterations; i++) {
			CdHarComp<V>.Results results = computer.next(pointsPerPoint);
			totalObstructedMoves += results.unchangedVariables();

			// Strictly greater, so reaching the limit exactly is allowed. Example: with a limit of
			// 5 and 2 unchanged variables per iteration, the totals are 2, 4 and 6, so the third
			// iteration throws.
			if (totalObstructedMoves > maxObstructedMoves) {
				throw new ExceededLimitException();
			}

			// Only results within the limit reach the manager. The iteration that crosses it is
			// neither added nor counted in the progress, while earlier results stay in the
			// manager.
			rm.addData(results);
			progress.increment();
		}
	}
}
