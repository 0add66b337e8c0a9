/*
 * Wraps a linear program solver around a fluxome's stoichiometric matrix, and keeps its own copies
 * of the row, column and expression bounds so they can be read, overwritten and restored to the
 * fluxome's values. The constructor fills three insertion-ordered maps and then loads the matrix
 * and those maps into the solver: species rows fixed to [0, 0], reaction columns with the
 * fluxome's flux bounds, and the fluxome's expression bounds. Each setter and restore method
 * writes both the local map and the solver, which keeps the two in step, and validation methods
 * require that a row or column key already exists. An optimization installs objective and sense,
 * runs the solver, and at safety level 1 rechecks the solution against the stored bounds before
 * wrapping it in Results. The maxima and minima helpers repeat single optimizations, and each run
 * replaces the previous objective.
 */
package sbrt.kernel.fba.comp;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.ConstraintViolationException;
import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.algebra.DoubleMatrix;
import sbrt.kernel.math.algebra.SparseDoubleMatrix;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.math.optimization.ProgramSolver;
import sbrt.kernel.utilities.Util;

/**
 * No method is synchronized, and each optimization rewrites the solver's objective and sense, so
 * the solver always holds the objective of the most recent getOptimal call.
 */
public final class FbaOptimizer<F extends Fluxome> implements FluxCvComputer<F> {
	
	/**
	 * Level 1 makes every optimization recheck its solution against the stored bounds;
	 * setSafetyLevel accepts only 0 and 1.
	 */
	public static final int DEFAULT_SAFETY_LEVEL = 1;
	/**
	 * Zero means new flux bounds and solution values are checked with no slack.
	 */
	public static final double DEFAULT_CONST_TOL = 0.0;
	
	/**
	 * Shared bound for rows and columns first created by setMatrixElement and for non-reaction
	 * columns on restore; the expression getters also return it when an expression is unknown.
	 */
	private static final Interval unbounded;
	/**
	 * Shared [0, 0] bound for every chemical species row, which forces the row's weighted sum of
	 * column values to zero.
	 */
	private static final Interval off;
	
	private final F fluxome;
	private final ProgramSolver<Object, Object> programSolver;
	/**
	 * Stays null until the first public optimization call; checkState refuses to run the solver
	 * before then.
	 */
	private MathExpr<?> objectiveFunction;
	private OptSense sense;
	/**
	 * Holds the fluxome's species plus any rows created by setMatrixElement; the key set defines
	 * which row indices the checks accept.
	 */
	private Map<Object, Interval> rowConstraints;
	/**
	 * Holds the fluxome's reactions plus any columns created by setMatrixElement;
	 * checkColumnVariable and every expression check rely on this key set.
	 */
	private Map<Object, Interval> columnConstraints;
	/**
	 * Bounds on the values of whole expressions over columns, added here or copied from the
	 * fluxome.
	 */
	private Map<MathExpr<?>, Interval> exprConstraints;
	/**
	 * Used both when validating new reaction bounds and when checking solution values.
	 */
	private double tolerance;
	private int safetyLevel;
	
	static {
		unbounded = new Interval(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		off = new Interval(0, 0);
	}
	
	/**
	 * Uses DEFAULT_CONST_TOL, so validation and solution checks allow no slack.
	 */
	public FbaOptimizer(F fluxome,
			    		ProgramSolver<Object, Object> solver) {
		this(fluxome, solver, DEFAULT_CONST_TOL);
	}
	
	/**
	 * A null fluxome throws NullPointerException, a bad tolerance throws IllegalArgumentException,
	 * and the solver is null-checked through Util.nullCheck.
	 */
	public FbaOptimizer(F fluxome, 
			    		ProgramSolver<Object, Object> solver,
			    		double constraintTolerance) {
		// The fluxome is stored first because each map builder below reads it.
		checkFluxome(fluxome);
		this.fluxome = fluxome;
		setTolerance(constraintTolerance);
		setSafetyLevel(DEFAULT_SAFETY_LEVEL);
		Util.nullCheck(solver);
		this.programSolver = solver;

		// All three maps must exist before defineProgramSolver, which clears the solver and loads
		// the matrix and every map into it.
		setRowConstraints();
		setColumnConstraints();
		setColExprConstraints();
		defineProgramSolver();
	}
	
	private void checkFluxome(Fluxome fluxome) {
		if (fluxome == null) {
			String s = "The provided fluxome is null.";
			throw new NullPointerException(s);
		}
	}

	/**
	 * Every species starts at the shared [0, 0] bound, which is also the bound
	 * restoreRowConstraint gives back to species.
	 */
	private void setRowConstraints() {
		// Set initial capacity: number of chemical species + 1.
		// Load factor: 1.
		// Extra capacity is to avoid resize upon insertion.
		int size = fluxome.species() + 1;
		this.rowConstraints = new LinkedHashMap<>(size, 1f);
		for (String name : fluxome.getSpecies()) {
			rowConstraints.put(name, off);
		}
	}
	
	/**
	 * Each reaction's bound is copied from the fluxome as is, without the tolerance check that
	 * setColumnConstraint applies to later changes.
	 */
	private void setColumnConstraints() {
		Set<String> rxnNames = fluxome.getRxnNames();
		
		// Set initial capacity: number of reactions + 1.
		// Load factor: 1.
		// Extra capacity is to avoid resize upon insertion.
		int size = rxnNames.size() + 1;
		this.columnConstraints = new LinkedHashMap<>(size, 1f);
		
		for (String rxn : rxnNames) {
			Interval c = fluxome.getFluxConstraint(rxn);
			columnConstraints.put(rxn, c);
		}
	}
	
	/**
	 * The fluxome's entries are copied into a map owned by this optimizer, so later puts here do
	 * not alter the fluxome's own map.
	 */
	private void setColExprConstraints() {
		FluxConstraints constraints = fluxome.getConstraints();
		Map<MathExpr<String>, Interval> exprConsts = constraints.getExprConstraints();
		// Avoid resizing upon insertion:
		// Set initial capacity: number of constraints + 1.
		// Load factor: 1.
		int size = exprConsts.size() + 1;
		this.exprConstraints = new LinkedHashMap<>(size, 1f);
		
		exprConstraints.putAll(exprConsts);
	}
	
	/**
	 * The level is read at each optimization, so it can be changed between runs.
	 */
	public void setSafetyLevel(int level) {
		if (level != 0 && level != 1) {
			String s = "Invalid safety level: " + level;
			throw new IllegalArgumentException(s);
		}
		this.safetyLevel = level;
	}
	
	/**
	 * Infinite and NaN values are rejected first, then negative ones, so zero is the smallest
	 * accepted tolerance. Bounds already stored are not revalidated under the new value.
	 */
	public void setTolerance(double constraintTolerance) {
		checkNumber(constraintTolerance);
		if (constraintTolerance < 0) {
			String s = "Invalid tolerance: " + constraintTolerance;
			throw new IllegalArgumentException(s);
		}
		this.tolerance = constraintTolerance;
	}
	
	public double getTolerance() {
		return tolerance;
	}
	
	public Class<?> getProgramSolverType() {
		return programSolver.getClass();
	}
	
	public F getFluxome() {
		return fluxome;
	}
	
	// Setter for objective function
	private final void setObjectiveFunction(MathExpr<?> objectiveFunction) {
		checkColExpr(objectiveFunction);
		this.objectiveFunction = objectiveFunction;
		programSolver.setObjectiveFunction(objectiveFunction);
	}
	
	// Setter for optimization sense
	private final void setOptimizationSense(OptSense sense) {
		if (sense == null) {
			String s = "The provided optimization sense is null.";
			throw new NullPointerException(s);
		}
		this.sense = sense;
		programSolver.setOptimizationSense(sense);
	}
	
	// Setter for the specified (row, column) matrix element
	public final void setMatrixElement(Object rowVar, 
			   			 	 		   Object columnVar,
			   			 	 		   double value) {
		if (rowVar == null) {
			String s = "The provided row index is null.";
			throw new NullPointerException(s);
		}
		if (columnVar == null) {
			String s = "The provided column index is null.";
			throw new NullPointerException(s);
		}
		checkNumber(value);
		
		// The solver is written before the maps, so a failure in this call leaves the maps
		// unchanged.
		programSolver.setMatrixElement(rowVar, columnVar, value);
		
		if (!columnConstraints.containsKey(columnVar)) {
			columnConstraints.put(columnVar, unbounded);
			programSolver.setColumnConstraint(columnVar, unbounded);
		}
		
		if (!rowConstraints.containsKey(rowVar)) {
			rowConstraints.put(rowVar, unbounded);
			programSolver.setRowConstraint(rowVar, unbounded);
		}
		// Assume expression constraints were already set.
	}
	
	// Adds or overwrites all elements of the matrix
	public final void setMatrixElements(DoubleMatrix<?, ?> elements) {
		for (Object columnIndex : elements.getColumnIndices()) {
			for (Object rowIndex : elements.getRowIndices()) {
				double value = elements.getElement(rowIndex, columnIndex);
				setMatrixElement(rowIndex, columnIndex, value);
			}
		}
	}
	
	// Resets the matrix elements to those of the provided fluxome.
	public final void restoreMatrixElements() {
		Set<String> species = fluxome.getSpecies();
		Set<String> rxnNames = fluxome.getRxnNames();
		Set<MathExpr<String>> expressions = fluxome.getConstraints().getExprConstraints().keySet();
		
		// Removal goes through the iterator; removing from the map directly inside this loop would
		// throw ConcurrentModificationException.
		for (Iterator<?> i = rowConstraints.keySet().iterator(); i.hasNext();) {
			if (!(i.next() instanceof String)) {
				i.remove();
			}
		}
		rowConstraints.keySet().retainAll(species);
		
		for (Iterator<?> i = columnConstraints.keySet().iterator(); i.hasNext();) {
			if (!(i.next() instanceof String)) {
				i.remove();
			}
		}
		columnConstraints.keySet().retainAll(rxnNames);
		
		// Expressions the fluxome defines keep their current interval, which may be an override
		// set through setColExprConstraint.
		exprConstraints.keySet().retainAll(expressions);
		// Expression constraints are set by resetting all matrix elements.
		
		defineProgramSolver();
	}
	
	/**
	 * The column must already exist, so only setMatrixElement can create new columns. Reaction
	 * columns must pass fluxome.isValid at the current tolerance, while other columns only need a
	 * non-null bound.
	 */
	public final void setColumnConstraint(Object columnVar, Interval c) {
		checkColumnVariable(columnVar);
		if (isRxnName(columnVar)) {
			checkFluxConstraint(c, (String) columnVar, tolerance);
		}
		else {
			Util.nullCheck(c);
		}
		columnConstraints.put(columnVar, c);
		programSolver.setColumnConstraint(columnVar, c);
	}
	
	/**
	 * Adds the requirement that the name is a fluxome reaction; the bound still goes through the
	 * flux validity check in setColumnConstraint.
	 */
	public final void setFluxConstraint(String reactionName, Interval c) {
		checkRxnName(reactionName);
		setColumnConstraint(reactionName, c);
	}
	
	/**
	 * Every variable must be a fluxome reaction name here, and also a column key through
	 * checkColExpr.
	 */
	public final void setRxnExprConstraint(MathExpr<String> expr, Interval c) {
		checkRxnExpr(expr);
		setColExprConstraint(expr, c);
	}
	
	/**
	 * The expression need not be stored yet: in the local map a new expression is added and an
	 * existing one is overwritten.
	 */
	public final void setColExprConstraint(MathExpr<?> expr, Interval c) {
		checkColExpr(expr);
		Util.nullCheck(c);
		exprConstraints.put(expr, c);
		programSolver.setConstraint(expr, c);
	}
	
	/**
	 * Only existing rows are accepted, but species rows are not protected, so their [0, 0] bound
	 * can be loosened here.
	 */
	public final void setRowConstraint(Object rowVariable, Interval c) {
		checkRowVariable(rowVariable);
		Util.nullCheck(c);
		rowConstraints.put(rowVariable, c);
		programSolver.setRowConstraint(rowVariable, c);
	}
	
	/**
	 * Entries are applied one by one in map order, and a failing entry throws after the earlier
	 * ones have taken effect; the other bulk setters below behave the same way.
	 */
	public final void setColumnConstraints(Map<?, Interval> columnConstraints) {
		for (Map.Entry<?, Interval> e : columnConstraints.entrySet()) {
			setColumnConstraint(e.getKey(), e.getValue());
		}
	}
	
	public final void setFluxConstraints(Map<String, Interval> fluxConstraints) {
		for (Map.Entry<String, Interval> e : fluxConstraints.entrySet()) {
			setFluxConstraint(e.getKey(), e.getValue());
		}
	}
	
	public final void setRxnExprConstraints(Map<? extends MathExpr<String>, Interval> exprConstraints) {
		for (Map.Entry<? extends MathExpr<String>, Interval> e : exprConstraints.entrySet()) {
			setRxnExprConstraint(e.getKey(), e.getValue());
		}
	}
	
	public final void setColExprConstraints(Map<? extends MathExpr<?>, Interval> exprConstraints) {
		for (Map.Entry<? extends MathExpr<?>, Interval> e : exprConstraints.entrySet()) {
			setColExprConstraint(e.getKey(), e.getValue());
		}
	}
	
	public final void setRowConstraints(Map<?, Interval> rowConstraints) {
		for (Map.Entry<?, Interval> e : rowConstraints.entrySet()) {
			setRowConstraint(e.getKey(), e.getValue());
		}
	}
	
	// If rxnName is not the name of any reaction, the function
	// restores to (-inf, inf) (unbounded). 
	public final void restoreColumnConstraint(Object columnVariable) {
		checkColumnVariable(columnVariable);
		Interval original = null;
		if (isRxnName(columnVariable)) {
			String rxnName = (String) columnVariable;
			original = fluxome.getFluxConstraint(rxnName);
		}
		else {
			original = unbounded;
		}		
		columnConstraints.put(columnVariable, original);
		programSolver.setColumnConstraint(columnVariable, original);
	}
	
	public final void restoreFluxConstraint(String reactionName) {
		checkRxnName(reactionName);
		restoreColumnConstraint(reactionName);
	}
	
	public final void restoreRxnExprConstraint(MathExpr<String> rxnNameExpr) {
		checkRxnExpr(rxnNameExpr);
		restoreColExprConstraint(rxnNameExpr);
	}
	
	/**
	 * Expressions whose variables are all reaction names get the fluxome's bound for that
	 * expression, and any others get unbounded. An expression with no variables counts as a
	 * reaction expression, because isRxnNameExpr finds no non-reaction variable. An expression not
	 * yet stored is added by this call.
	 */
	public final void restoreColExprConstraint(MathExpr<?> columnVarExpr) {
		checkColExpr(columnVarExpr);
		
		Interval original = null;
		if (isRxnNameExpr(columnVarExpr)) {
			@SuppressWarnings("unchecked")
			MathExpr<String> rxnNameExpr = (MathExpr<String>) columnVarExpr;
			original = fluxome.getRxnExprConstraint(rxnNameExpr);
		}
		else {
			original = unbounded;
		}
		exprConstraints.put(columnVarExpr, original);
		programSolver.setConstraint(columnVarExpr, original);
	}
	
	/**
	 * Species rows go back to [0, 0], and rows created through setMatrixElement go back to
	 * unbounded.
	 */
	public final void restoreRowConstraint(Object rowVariable) {
		checkRowVariable(rowVariable);
		
		Interval original = null;
		if (isChemSpecies(rowVariable)) {
			original = off;
		}
		else {
			original = unbounded;
		}
		rowConstraints.put(rowVariable, original);
		programSolver.setRowConstraint(rowVariable, original);
	}
	
	public final void restoreColumnConstraints(Collection<?> columnVariables) {
		for (Object col : columnVariables) {
			restoreColumnConstraint(col);
		}
	}
	
	public final void restoreFluxConstraints(Collection<String> reactionNames) {
		for (String name : reactionNames) {
			restoreFluxConstraint(name);
		}
	}
	
	public final void restoreRxnExprConstraints(Collection<? extends MathExpr<String>> rxnNameExprs) {
		for (MathExpr<String> e : rxnNameExprs) {
			restoreRxnExprConstraint(e);
		}
	}
	
	public final void restoreColExprConstraints(Collection<? extends MathExpr<?>> colVarExprs) {
		for (MathExpr<?> e : colVarExprs) {
			restoreColExprConstraint(e);
		}
	}
	
	public final void restoreRowConstraints(Collection<?> rowVariables) {
		for (Object rowVar : rowVariables) {
			restoreRowConstraint(rowVar);
		}
	}
	
	// Set (-inf, inf) for column variables that are not reactions and
	// respectively the original constraints for columns that are reactions.
	public final void restoreColumnConstraints() {
		Set<?> columnVariables = getColumnVariables();
		restoreColumnConstraints(columnVariables);
	}
	
	/**
	 * Every fluxome reaction name is a column from construction on, and restoreMatrixElements
	 * never removes one.
	 */
	public final void restoreFluxConstraints() {
		Set<String> rxnNames = fluxome.getRxnNames();
		restoreFluxConstraints(rxnNames);
	}
	
	/**
	 * Only stored expressions made purely of reaction names are restored; mixed expressions keep
	 * their current bounds.
	 */
	public final void restoreRxnExprConstraints() {
		Set<MathExpr<String>> expressions = getRxnExprs();
		restoreRxnExprConstraints(expressions);
	}
	
	public final void restoreColExprConstraints() {
		Set<MathExpr<?>> expressions = getColExprs();
		restoreColExprConstraints(expressions);
	}
	
	public final void restoreRowConstraints() {
		Set<?> rowVariables = getRowVariables();
		restoreRowConstraints(rowVariables);
	}
	
	/**
	 * Returns a fresh set each time, so changing it does not affect the optimizer's columns.
	 */
	public Set<?> getColumnVariables() {
		final int size = columnConstraints.size() + 1;
		Set<Object> s = new LinkedHashSet<>(size, 1f);
		s.addAll(columnConstraints.keySet());
		return s;
	}
	
	/**
	 * Filters the stored expressions with isRxnNameExpr, so every returned expression refers only
	 * to reaction names.
	 */
	public Set<MathExpr<String>> getRxnExprs() {
		final int size = exprConstraints.size() + 1;
		Set<MathExpr<String>> s = new LinkedHashSet<>(size, 1f);
		
		for (MathExpr<?> expr : exprConstraints.keySet()) {
			if (isRxnNameExpr(expr)) {
				@SuppressWarnings("unchecked")
				MathExpr<String> rxnExpr = (MathExpr<String>) expr;
				s.add(rxnExpr);
			}
		}
		return s;
	}
	
	public Set<MathExpr<?>> getColExprs() {
		final int size = exprConstraints.size() + 1;
		Set<MathExpr<?>> s = new LinkedHashSet<>(size, 1f);
		s.addAll(exprConstraints.keySet());
		return s;
	}
	
	public Set<?> getRowVariables() {
		final int size = rowConstraints.size() + 1;
		Set<Object> s = new LinkedHashSet<>(size, 1f);
		s.addAll(rowConstraints.keySet());
		return s;
	}
	
	/**
	 * Unknown columns throw IllegalArgumentException, whereas the expression getters below return
	 * unbounded for an unknown expression.
	 */
	public Interval getColumnConstraint(Object columnVariable) {
		checkColumnVariable(columnVariable);
		return columnConstraints.get(columnVariable);
	}
	
	public Interval getFluxConstraint(String reactionName) {
		checkRxnName(reactionName);
		return columnConstraints.get(reactionName);
	}
	
	/**
	 * An expression that passes the check but is not stored yields the unbounded interval rather
	 * than null.
	 */
	public Interval getRxnExprConstraint(MathExpr<String> rxnNameExpr) {
		checkRxnExpr(rxnNameExpr);
		Interval c = exprConstraints.get(rxnNameExpr);
		return c == null ? unbounded : c;
	}
	
	public Interval getColExprConstraint(MathExpr<?> columnVariableExpr) {
		checkColExpr(columnVariableExpr);
		Interval c = exprConstraints.get(columnVariableExpr);
		return c == null ? unbounded : c;
	}
	
	public Interval getRowConstraint(Object rowVariable) {
		checkRowVariable(rowVariable);
		return rowConstraints.get(rowVariable);
	}
	
	public Map<?, Interval> getColumnConstraints() {
		final int size = columnConstraints.size() + 1;
		Map<Object, Interval> m = new LinkedHashMap<>(size, 1f);
		m.putAll(columnConstraints);
		return m;
	}
	
	/**
	 * Starts from a copy of all column bounds and keeps only fluxome reaction names, dropping
	 * columns added through setMatrixElement.
	 */
	public Map<String, Interval> getFluxConstraints() {
		Map<?, Interval> m = getColumnConstraints();
		m.keySet().retainAll(fluxome.getRxnNames());
		// Unchecked cast in certain circumstances.
		@SuppressWarnings("unchecked")
		Map<String, Interval> cloned = (Map<String, Interval>) m;
		return cloned;
	}
	
	public Map<MathExpr<?>, Interval> getColExprConstraints() {
		final int size = exprConstraints.size() + 1;
		Map<MathExpr<?>, Interval> m = new LinkedHashMap<>(size, 1f);
		m.putAll(exprConstraints);
		return m;
	}
	
	/**
	 * Keeps only expressions made purely of reaction names, with their current bounds, in stored
	 * order.
	 */
	public Map<MathExpr<String>, Interval> getRxnExprConstraints() {
		final int size = exprConstraints.size() + 1;
		Map<MathExpr<String>, Interval> m = new LinkedHashMap<>(size, 1f);
		
		for (Map.Entry<MathExpr<?>, Interval> e : exprConstraints.entrySet()) {
			MathExpr<?> expr = e.getKey();
			if (isRxnNameExpr(expr)) {
				@SuppressWarnings("unchecked")
				MathExpr<String> rxnExpr = (MathExpr<String>) expr;
				m.put(rxnExpr, e.getValue());
			}
		}
		return m;
	}
	
	public Map<?, Interval> getRowConstraints() {
		final int size = rowConstraints.size() + 1;
		Map<Object, Interval> m = new LinkedHashMap<>(size, 1f);
		m.putAll(rowConstraints);
		return m;
	}
	
	/**
	 * Runs the solver on the objective, sense, matrix and bounds it currently holds. A false
	 * return from optimize becomes FbaOptException carrying the objective, sense and solver
	 * status. At level 1 the first column or expression value outside its bound throws
	 * ConstraintViolationException.
	 */
	private final Results getOptimal() {
		checkState();
		
		if (!programSolver.optimize()) {
			throw new FbaOptException(objectiveFunction, sense, programSolver.getStatus());
		}
		
		double objectiveValue = programSolver.getObjectiveValue();
		Map<Object, Double> solutionVector = programSolver.getSolutionVector();
		
		// Case 1 falls through into case 0 and default, which only break, so level 1 runs both
		// checks and level 0 runs none.
		switch (safetyLevel) {
		case 1:
			this.checkSolutionVector(solutionVector);
			this.checkExprValues(solutionVector);
		case 0:
			// do nothing.
		default:
			break;
		}
		return new Results(objectiveValue, solutionVector);
	}
	
	/**
	 * The objective is the single-term expression of the reaction; unknown names throw before the
	 * solver is touched.
	 */
	public final Results getOptimal(String reactionName, OptSense sense) {
		MathExpr<String> obj = getRxnExpr(reactionName);
		return getOptimal(obj, sense);
	}
	
	/**
	 * The objective is validated and installed before the sense, so a null sense throws after the
	 * solver's objective has already been replaced.
	 */
	public final Results getOptimal(MathExpr<?> objective, OptSense sense) {
		setObjectiveFunction(objective);
		setOptimizationSense(sense);
		return getOptimal();
	}

	public final Results getMax(MathExpr<?> objective) {
		return getOptimal(objective, OptSense.MAX);
	}
	
	public final Results getMin(MathExpr<?> objective) {
		return getOptimal(objective, OptSense.MIN);
	}
	
	/**
	 * Returns only the objective value and discards the solution vector.
	 */
	public double getMaximum(MathExpr<?> objective) {
		final OptSense sense = OptSense.MAX;
		final Results r = getOptimal(objective, sense);
		return r.getObjectiveValue();
	}
	
	public double getFluxMax(String reactionName) {
		MathExpr<String> obj = getRxnExpr(reactionName);
		return getMaximum(obj);
	}
	
	/**
	 * Works for any existing column, including columns added through setMatrixElement.
	 */
	public double getColumnMax(Object columnVariable) {
		MathExpr<?> obj = getExpr(columnVariable);
		return getMaximum(obj);
	}
	
	/**
	 * Each objective triggers its own solver run. The result keeps input order, and a duplicate
	 * objective keeps one entry holding its last value. A failing run throws and discards the
	 * values found so far.
	 */
	public <V, E extends MathExpr<V>> Map<E, Double> getMaxima(Collection<E> objectives) {
		final int size = objectives.size() + 1;
		Map<E, Double> maxima = new LinkedHashMap<>(size, 1f);
		for (E expr : objectives) {
			final double max = getMaximum(expr);
			maxima.put(expr, max);
		}
		return maxima;
	}
	
	public Map<String, Double> getFluxMaxima(Collection<String> reactionNames) {
		final int size = reactionNames.size() + 1;
		Map<String, Double> maxima = new LinkedHashMap<>(size, 1f);
		for (String rxnName : reactionNames) {
			final double max = getFluxMax(rxnName);
			maxima.put(rxnName, max);
		}
		return maxima;
	}
	
	public <T> Map<T, Double> getColumnMaxima(Collection<T> columnVariables) {
		final int size = columnVariables.size() + 1;
		Map<T, Double> maxima = new LinkedHashMap<>(size, 1f);
		for (T col : columnVariables) {
			final double max = getColumnMax(col);
			maxima.put(col, max);
		}
		return maxima;
	}
	
	public double getMinimum(MathExpr<?> objective) {
		final OptSense sense = OptSense.MIN;
		final Results r = getOptimal(objective, sense);
		return r.getObjectiveValue();
	}
	
	public double getFluxMin(String reactionName) {
		MathExpr<String> obj = getRxnExpr(reactionName);
		return getMinimum(obj);
	}
	
	public double getColumnMin(Object columnVariable) {
		MathExpr<?> obj = getExpr(columnVariable);
		return getMinimum(obj);
	}
	
	/**
	 * Mirrors getMaxima with the MIN sense and has the same ordering and failure behavior.
	 */
	public <V, E extends MathExpr<V>> Map<E, Double> getMinima(Collection<E> objectives) {
		final int size = objectives.size() + 1;
		Map<E, Double> minima = new LinkedHashMap<>(size, 1f);
		for (E expr : objectives) {
			final double max = getMinimum(expr);
			minima.put(expr, max);
		}
		return minima;
	}
	
	public Map<String, Double> getFluxMinima(Collection<String> reactionNames) {
		final int size = reactionNames.size() + 1;
		Map<String, Double> minima = new LinkedHashMap<>(size, 1f);
		for (String rxnName : reactionNames) {
			final double min = getFluxMin(rxnName);
			minima.put(rxnName, min);
		}
		return minima;
	}
	
	public <T> Map<T, Double> getColumnMinima(Collection<T> columnVariables) {
		final int size = columnVariables.size() + 1;
		Map<T, Double> minima = new LinkedHashMap<>(size, 1f);
		for (T col : columnVariables) {
			final double min = getColumnMin(col);
			minima.put(col, min);
		}
		return minima;
	}
	
	/**
	 * Clears the solver, reloads the fluxome's nonzero stoichiometric entries, then sends the
	 * three bound maps. Coefficients set through setMatrixElement are not reloaded, but their rows
	 * and columns are still sent as bounds if they remain in the maps. Every public optimization
	 * reinstalls the objective and sense, so the clear leaves no stale objective in use.
	 */
	private final void defineProgramSolver() {
		programSolver.clear(); // "Forget" anything from previous iterations.
		setStoichMatrix();
		programSolver.setRowConstraints(rowConstraints);		
		programSolver.setColumnConstraints(columnConstraints);
		// This sets the expression constraints, bounds for the expressions
		// in terms of variables.
		programSolver.setConstraints(exprConstraints);
	}

	/**
	 * Only the nonzero entries of each reaction column, taken from getRowIndNzEl, are copied.
	 */
	private void setStoichMatrix() {
		SparseDoubleMatrix<String, String> s = fluxome.getStoichMatrix();
		for (String rxn : s.getColumnIndices()) {
			Set<String> rowIndices = s.getRowIndNzEl(rxn);
			for (String met : rowIndices) {
				double value = s.getElement(met, rxn);
				programSolver.setMatrixElement(met, rxn, value);
			}
		}
	}
	
	/**
	 * Both fields are set only through getOptimal(objective, sense), so this guards only the
	 * private getOptimal.
	 */
	private void checkState() {
		if (objectiveFunction == null) {
			String s = "No objective function was provided.";
			throw new IllegalStateException(s);
		}
		if (sense == null) {
			String s = "No optimization sense was provided.";
			throw new IllegalStateException(s);
		}
	}
	
	/**
	 * The instanceof test keeps non-String rows, such as ones added through setMatrixElement, out
	 * of the species lookup.
	 */
	private boolean isChemSpecies(Object rowVariable) {
		if (!(rowVariable instanceof String)) {
			return false;
		}
		return fluxome.isSpecies((String) rowVariable);
	}
	
	private boolean isRxnName(Object columnVariable) {
		if (!(columnVariable instanceof String)) {
			return false;
		}
		return fluxome.isRxnName((String) columnVariable);
	}
	
	/**
	 * Returns true when every variable is a reaction name, which includes an expression with no
	 * variables.
	 */
	private boolean isRxnNameExpr(MathExpr<?> expression) {
		for (Object var : expression.getVariables()) {
			if (!isRxnName(var)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Membership in the map, not in the fluxome, decides validity, so rows created through
	 * setMatrixElement also pass.
	 */
	protected void checkRowVariable(Object obj) {
		if (rowConstraints.containsKey(obj)) {
			return;
		}
		String s = "The row index '" + obj + "' does not exist in the program matrix.";
		throw new IllegalArgumentException(s);
	}

	protected void checkColumnVariable(Object obj) {
		if (columnConstraints.containsKey(obj)) {
			return;
		}
		String s = "The column index '" + obj + "' does not exist in the program matrix.";
		throw new IllegalArgumentException(s);
	}

	protected void checkColumnVariables(Collection<?> c) {
		for (Object col : c) {
			checkColumnVariable(col);
		}
	}

	/**
	 * Every variable of the expression must be an existing column.
	 */
	protected void checkColExpr(MathExpr<?> e) {
		checkColumnVariables(e.getVariables());
	}

	protected void checkRxnName(String string) {
		if (fluxome.isRxnName(string)) {
			return;
		}
		String s = "The reaction '" + string + "' does not exist in the provided fluxome.";
		throw new IllegalArgumentException(s);
	}

	protected void checkRxnNames(Collection<String> c) {
		for (String rxn : c) {
			checkRxnName(rxn);
		}
	}
	
	protected void checkRxnExpr(MathExpr<String> e) {
		checkRxnNames(e.getVariables());
	}
	
	/**
	 * Rejects infinities and NaN; every finite value, including negative ones, passes.
	 */
	protected void checkNumber(double number) {
		if (Double.isInfinite(number) || Double.isNaN(number)) {
			String s = "Invalid number: " + number;
			throw new IllegalArgumentException(s);
		}
	}
	
	protected void checkChemSpecies(String string) {
		if (fluxome.isSpecies(string)) {
			return;
		}
		String s = "The chemical species '" + string + "' does not exist in the fluxome provided.";
		throw new IllegalArgumentException(s);
	}
	
	protected void checkRxnExprConstraint(Interval c) {
		Util.nullCheck(c);
	}
	
	/**
	 * Whether a bound is legal for a reaction is decided entirely by fluxome.isValid with the
	 * given tolerance.
	 */
	protected void checkFluxConstraint(Interval c, String rxnName, double tolerance) {
		if (fluxome.isValid(c, rxnName, tolerance)) {
			return;
		}
		String s = "The constraint '" + c + "' is illegal for the reaction: " + rxnName + ".";
		throw new IllegalArgumentException(s);
	}
		
	/**
	 * The column is checked first, then wrapped as a single-term linear combination for use as an
	 * objective.
	 */
	protected <V> LinearComb<V> getExpr(V columnVariable) {
		checkColumnVariable(columnVariable);
		return HashLinearComb.singleTerm(columnVariable);
	}
	
	protected LinearComb<String> getRxnExpr(String reactionName) {
		checkRxnName(reactionName);
		return HashLinearComb.singleTerm(reactionName);
	}
	
	protected LinearComb<String> getRxnExpr(Collection<String> rxnNames) {
		checkRxnNames(rxnNames);
		return getExpr(rxnNames);
	}
	
	/**
	 * Builds one term per column, checking each column as it goes, so an unknown column throws
	 * before the combination is built.
	 */
	protected <V> LinearComb<V> getExpr(Collection<V> columnVariables) {
		List<LinearComb.Term<V>> terms = new LinkedList<>();
		for (V col : columnVariables) {
			checkColumnVariable(col);
			terms.add(new HashLinearComb.Term<V>(col));
		}
		return new HashLinearComb<V>(terms, 0, 0);
	}
	
	/**
	 * Every key of the solution must be a known column, because getColumnConstraint throws
	 * IllegalArgumentException otherwise.
	 */
	protected void checkSolutionVector(Map<?, Double> solutionVector) {
		for (Map.Entry<?, Double> e : solutionVector.entrySet()) {
			this.checkColumnValue(e.getKey(), e.getValue());
		}
	}
	
	/**
	 * A null value throws NullPointerException when it is unboxed.
	 */
	protected void checkColumnValue(Object columnVariable, Double value) {
		checkColumnValue(columnVariable, (double) value);
	}

	protected void checkColumnValue(Object columnVariable, double value) {
		Interval c = getColumnConstraint(columnVariable);
		checkValue(columnVariable, value, c);		
	}
	
	/**
	 * Compares the value with the bound through isWithin at the current tolerance and reports the
	 * variable, bound and value on failure.
	 */
	private void checkValue(Object variable, double value, Interval bounds) {
		if (!bounds.isWithin(value, tolerance)) {
			throw new ConstraintViolationException(variable, bounds, value);
		}
	}
	
	/**
	 * Plugs the solution into each stored expression with plugInNumbers and compares the constant
	 * of the result with that expression's bound.
	 */
	private void checkExprValues(Map<?, Double> solutionVector) {
		for (Map.Entry<MathExpr<?>, Interval> e : exprConstraints.entrySet()) {
			MathExpr<?> expr = e.getKey();
			Interval bounds = e.getValue();
			MathExpr<?> pluggedIn = expr.plugInNumbers(solutionVector);
			checkValue(expr, pluggedIn.getConstant(), bounds);
		}
	}
	
	/**
	 * Inner, non-static class: getFluxVector reads the enclosing optimizer's fluxome.
	 */
	public class Results {
		
		private final double objectiveValue;
		private final Map<Object, Double> solutionVector;
		
		/**
		 * Entries are copied into a map this result owns, so later changes to the passed map do
		 * not alter it.
		 */
		private Results(double objectiveValue, Map<?, Double> solutionVector) {
			this.objectiveValue = objectiveValue;
			int size = solutionVector.size() + 1;
			this.solutionVector = new LinkedHashMap<>(size, 1f);
			this.solutionVector.putAll(solutionVector);
		}
		
		public double getObjectiveValue() {
			return objectiveValue;
		}
		
		/**
		 * Each call returns a fresh copy, so callers may modify it freely.
		 */
		public Map<?, Double> getSolutionVector() {
			int size = solutionVector.size() + 1;
			Map<Object, Double> m = new LinkedHashMap<>(size, 1f);
			m.putAll(solutionVector);
			return m;
		}
		
		/**
		 * Keeps only fluxome reaction names, dropping extra columns added through
		 * setMatrixElement.
		 */
		public Map<String, Double> getFluxVector() {
			Map<?, Double> m = getSolutionVector();
			m.keySet().retainAll(fluxome.getRxnNames());
			// Unchecked cast in certain circumstances.
			@SuppressWarnings("unchecked")
			Map<String, Double> cloned = (Map<String, Double>) m;
			return cloned;
		}
	}
}
