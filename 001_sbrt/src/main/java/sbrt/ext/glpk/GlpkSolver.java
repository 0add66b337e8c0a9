package sbrt.ext.glpk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.optimization.LinearProgramSolver;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.math.optimization.ProgramSolverStatus;
import sbrt.kernel.utilities.Util;

/**
 * This is an implementation of {@link LinearProgramSolver} using GLPK. The
 * Java to native code bridge is GLPK for Java:
 * http://glpk-java.sourceforge.net/
 * 
 * In order to use this class you must have the GLPK native libraries installed.
 * You can obtain these from the links provided in the reference above.
 * 
 */
public class GlpkSolver<R,C> implements LinearProgramSolver<R,C> {
	
	/**
	 * Fields from here on belong to one problem: clear() replaces all of them together, so the
	 * index maps and the native solver never describe different problems.
	 */
	private static final String name = "GLPK";
	private org.gnu.glpk.GlpkSolver solver;
	/**
	 * Keys are Object rather than R because setConstraint uses the LinearComb expression itself as
	 * the row key. Values are GLPK's 1-based row numbers, given in insertion order.
	 */
	private Map<Object,Integer> rowIndices;
	/**
	 * Values are GLPK's 1-based column numbers in insertion order. The LinkedHashMap keeps that
	 * order, so the solution vector lists columns in the order they were created.
	 */
	private Map<C,Integer> columnIndices;
	private ProgramSolverStatus status;
	private double objectiveValue;
	private Map<C,Double> solutionVector;
	
	/**
	 * Constructs an empty solver.
	 * 
	 */
	public GlpkSolver(){
		clear();
	}
	
	/**
	 * Clears the solver. After this method is called any previously added data
	 * is removed. All internal data structures are freshly allocated.
	 * 
	 */
	public void clear(){
		// A new native problem has no rows or columns, which matches the emptied maps below; new
		// indices start again at 1.
		solver = new org.gnu.glpk.GlpkSolver();
		// Keeps GLPK from writing solver progress to the console.
		solver.enablePrints(false);
		columnIndices = new LinkedHashMap<C,Integer>();
		rowIndices = new LinkedHashMap<Object,Integer>();
		status = ProgramSolverStatus.UNKNOWN;
		// NaN and an empty map stand for "no optimal solution yet" until optimize() succeeds.
		objectiveValue = Double.NaN;
		solutionVector = Collections.emptyMap();
	}
	
	/**
	 * Validates a matrix coefficient. 
	 * 
	 * @param x The coefficient to be validated.
	 */
	private void checkCoefficient(double x){
		// Only infinite and NaN values are rejected. Zero is accepted and removes the element in
		// set().
		if(Double.isInfinite(x) || Double.isNaN(x)){
			String s = "Invalid coefficient: " + x;
			throw new IllegalArgumentException(s);
		}
	}
	
	/**
	 * Validate a column variable. 
	 * 
	 * @param columnVar The variable to be validated.
	 */
	private void checkColumnVar(Object columnVar){
		if(!isColumnVar(columnVar)){
			String s = "column variable does not exist: " + columnVar;
			throw new IllegalArgumentException(s);
		}
	}
	
	/**
	 * Check that all the columns in an expression exist.
	 * 
	 * @param expression The expression to be checked.
	 */
	private void checkExpression(MathExpr<? extends C> expression){
		for(C columnIndex : expression.getVariables()){
			checkColumnVar(columnIndex);
		}
	}
	
	/**
	 * Returns the index that GLPK uses for indexing a row. If the row does not
	 * exist in the matrix it is created. The counting starts at 1.
	 * 
	 * @param rowIndex The row index to be retrieved.
	 * @return The integer corresponding to the row. The counting starts at 1.
	 */
	private int getRowIndex(Object rowIndex){
		Integer i = rowIndices.get(rowIndex);
		if(i == null){
			// The next 1-based index is the current count plus one. For example, with 3 rows a new
			// row gets 4, and addRows(1) raises GLPK's row count to 4. The map size and GLPK's
			// count must stay equal.
			i = rowIndices.size()+1;
			rowIndices.put(rowIndex, i);
			solver.addRows(1);
		}
		return i.intValue();
	}
	
	/**
	 * Returns the index that GLPK uses for indexing a column. If the column 
	 * does not exist in the matrix it is created. The counting starts at 1.
	 * 
	 * @param columnIndex The column index to be retrieved.
	 * @return The integer corresponding to the column. The counting starts at 
	 * 1.
	 */
	private <Y extends C> int getColumnIndex(Y columnIndex){
		Integer j = columnIndices.get(columnIndex);
		if(j == null){
			// Same numbering as rows: with 2 columns a new one gets 3, and addCols(1) keeps GLPK's
			// column count in step.
			j = columnIndices.size()+1;
			columnIndices.put(columnIndex, j);
			solver.addCols(1);
		}
		return j.intValue();
	}
	
	/**
	 * Tells whether a row variable is defined in the constraint matrix.
	 * 
	 * @param obj The row variable to be checked.
	 * @return <code>true</code> if <code>obj</code> is the identifier of a row,
	 * <code>false</code> otherwise
	 */
	public boolean isRowVar(Object obj){
		
		if(rowIndices.get(obj) != null){
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Tells whether a column variable is defined in the constraint matrix.
	 * 
	 * @param obj The column variable to be checked.
	 * @return <code>true</code> if <code>obj</code> is the identifier of a 
	 * column, <code>false</code> otherwise
	 */
	public boolean isColumnVar(Object obj){
		
		if(columnIndices.get(obj) != null){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Sets the element in the matrix that is is in a particular row and column. 
	 *
	 * @param row The row index.
	 * @param column The column index.
	 * @param value The value the element is to take.
	 * @throws NullPointerException if either <code>row</code> or
	 * <code>column</code> are <code>null</code>.
	 * @throws IllegalArgumentException if <code>value</code> is
	 * {@link Double#POSITIVE_INFINITY}, {@link Double#NEGATIVE_INFINITY} or
	 * {@link Double#NaN}.
	 */
	public <X extends R, Y extends C> void setMatrixElement(X row, Y column, double value){
		setElement(row, column, value);
	}
	
	/**
	 * Sets the element in the matrix that is is in a particular row and column. 
	 * If the value is zero the element is removed from the matrix, otherwise 
	 * the row or column is added when necessary. If both <code>rowIndex</code> 
	 * and <code>columnIndex</code> exist but an element at their intersection 
	 * does not exist then a new one is created and initialized with the 
	 * <code>value</code>.
	 *
	 * @param rowIndex The row index.
	 * @param columnIndex The column index.
	 * @param value The value the element is to take.
	 * @throws NullPointerException if either <code>rowIndex</code> or
	 * <code>columnIndex</code> are <code>null</code>.
	 * @throws IllegalArgumentException if <code>value</code> is
	 * {@link Double#POSITIVE_INFINITY}, {@link Double#NEGATIVE_INFINITY} or
	 * {@link Double#NaN}.
	 */
	private <Y extends C> void setElement(Object rowIndex, Y columnIndex, double value){
		
		Util.nullCheck(rowIndex);
		Util.nullCheck(columnIndex);
		
		// Validated before the lookups below so that a rejected value never creates a row or
		// column.
		checkCoefficient(value);
		// These lookups create a missing row or column, so setting an element is how rows and
		// columns come into being. This happens even when value is zero.
		int i = getRowIndex(rowIndex);
		int j = getColumnIndex(columnIndex);

		
		
		// This still reads the field, after any new row was added. A column holds at most one
		// entry per row and slot 0 is unused, so rows + 1 slots suffice. For example, 3 rows gives
		// arrays of length 4 with entries in slots 1..3.
		int size = rowIndices.size()+1;
		// From here on rowIndices names this local array and hides the field.
		int[] rowIndices = new int[size];
		double[] values = new double[size];
		// GLPK fills slots 1..len. Later slots keep their initial zero, and set() counts only the
		// non-zero row indices.
		solver.getMatCol(j, rowIndices, values);
		int len = set(i, rowIndices, value, values);
		// The whole column is written back with its new length, replacing the previous column.
		solver.setMatCol(j, len, rowIndices, values);
		
	}

	/**
	 * Given a sparse column representation in arrays <code>rowIndices</code> 
	 * and <code>values</code> a value <code>x</code> is assigned to a 
	 * particular element of the column. If <code>x</code> is zero the element 
	 * is removed. The new number of elements is returned.
	 * 
	 * @param i The row index of the element.
	 * @param rowIndices The indices array of the column, indexing of elements 
	 * starts at 1.
	 * @param x The value the element is to take.
	 * @param values The elements array of the column, indexing of elements 
	 * starts at 1.
	 * @return The new number of elements.
	 */
	private static int set(int i, int[] rowIndices, double x, double[] values){
		// Zero is never stored; it deletes the entry instead.
		if(x == 0.0){
			return remove(i, rowIndices, values);
		}
		int len = 0;
		boolean replaced = false;
		// Counts the occupied slots and overwrites the value in place if row i is already present.
		for(int j=1;j<rowIndices.length;j++){
			if (rowIndices[j] != 0) {
				len++;
			}
			if(rowIndices[j]==i){
				values[j]=x;
				replaced = true;
			}
		}
		if(replaced){
			return len;
		}
		// Row i is absent, so it is appended after the last occupied slot. The column then holds
		// at most rows - 1 entries, so slot len + 1 is in range. Example: with 3 rows and entries
		// for rows 1 and 3, row 2 goes into slot 3 and the result is 3.
		len++;
		rowIndices[len]=i;
		values[len]=x;
		return len;
	}
	
	/**
	 * Removes the element at a particular row from the sparse column defined 
	 * by <code>rowIndices</code> and <code>values</code>. The new number of 
	 * elements is returned.
	 * 
	 * @param i The row index of the element.
	 * @param rowIndices The indices array of the column, counting starts at 1.
	 * @param values The elements array of the column, counting starts at 1.
	 * @return The new number of elements.
	 */
	private static int remove(int i, int[] rowIndices, double[] values){
		// x counts occupied slots and is decremented for the removed row. j is the write slot and
		// k the read slot. Once row i is seen, k runs one ahead, so later entries shift one slot
		// left. The loop visits every slot j, and a read past the last slot gives an empty one.
		int x = 0;
		int j=1;
		for(int k=1;j<rowIndices.length;k++){
			if (rowIndices[j] != 0) {
				x++;
			}
			if(rowIndices[j]==i){
				k++;
				x--;
			}
			rowIndices[j]=k<rowIndices.length ? rowIndices[k] : 0;
			values[j]=k<values.length ? values[k] : 0.0;
			j++;
		}
		return x;

	}
	
	/**
	 * Creates a constraint on the solution for a particular variable.
	 * 
	 * @param column The variable identifier.
	 * @param c The constraint over the variable.
	 * @throws NullPointerException if <code>c</code> is <code>null</code>.
	 * @throws IllegalArgumentException if <code>column</code> does not exist.
	 */
	public <Y extends C> void setColumnConstraint(Y column, Interval c){
		// Unlike setMatrixElement, this never creates a column; the column must already exist.
		Integer index = columnIndices.get(column);
		if(index == null){
			String s = "column index does not exist: " + column;
			throw new IllegalArgumentException(s);
		}
		// A null c fails here with NullPointerException inside determineConstraintType.
		solver.setColBnds(index, determineConstraintType(c), c.getLower(), c.getUpper());
	}
	
	/**
	 * Calls {@link #setColumnConstraint(Object, Interval)} for all the 
	 * items in <code>columnConstraints</code>.
	 * 
	 * @param columnConstraints Variables as keys with their respective 
	 * constraints as values.
	 */
	public void setColumnConstraints(Map<? extends C, Interval> columnConstraints){
		Set<? extends Map.Entry<? extends C, Interval>> entries = columnConstraints.entrySet();
		for(Map.Entry<? extends C, Interval> e : entries){
			C column = e.getKey();
			Interval c = e.getValue();
			setColumnConstraint(column, c);
		}
	}
	
	/**
	 * Creates a constraint on the solution for a particular row. This only 
	 * affects the row constraint specified by <code>row</code>, the constraints 
	 * are not cumulative. 
	 * 
	 * @param row The row identifier.
	 * @param c The constraint for <code>row</code>.
	 * @throws NullPointerException if <code>c</code> is <code>null</code>.
	 * @throws IllegalArgumentException if <code>row</code> does not exist.
	 */
	public <X extends R> void setRowConstraint(X row, Interval c){
		setRowConst(row, c);
	}
	
	/**
	 * Helper method for {@link #setRowConstraint(Object, Interval)}.
	 * 
	 * @param rowIndex The row index.
	 * @param c The constraint for <code>rowIndex</code>
	 */
	private void setRowConst(Object rowIndex, Interval c){
		// The row must already exist; only setElement creates rows.
		Integer index = rowIndices.get(rowIndex);
		if(index == null){
			String s = "row index does not exist: " + rowIndex;
			throw new IllegalArgumentException(s);
		}
		solver.setRowBnds(index, determineConstraintType(c), c.getLower(), c.getUpper());
	}
	
	/**
	 * Calls {@link #setRowConstraint(Object, Interval)} for all the items in 
	 * <code>rowConstraints</code>.
	 * 
	 * @param rowConstraints Variables as keys with their respective 
	 * constraints as values.
	 */
	public void setRowConstraints(Map<? extends R, Interval> rowConstraints){
		Set<? extends Map.Entry<? extends R, Interval>> entries = rowConstraints.entrySet();
		for(Map.Entry<? extends R, Interval> e : entries){
			R rowIndex = e.getKey();
			Interval c = e.getValue();
			setRowConstraint(rowIndex, c);
		}
	}
	
	/**
	 * Adds a constraint to the constraint matrix.
	 * 
	 * @param expression The expression on the left side of the constraint.
	 * @param c The constraint on the right side of the expression.
	 * @throws NullPointerException if either <code>expression</code> or 
	 * <code>c</code> are <code>null</code>.
	 * @throws IllegalArgumentException if <code>expression</code> does not 
	 * correspond to a linear expression.
	 */
	public void setConstraint(MathExpr<? extends C> expression, Interval c){
		// A null expression fails the instanceof test and then throws NullPointerException from
		// getClass() below.
		if(expression instanceof LinearComb){
			setConstraint((LinearComb<? extends C>)expression, c);
		} else{
			String s = "GLPK doesn't understand expressions of type "+expression.getClass().getCanonicalName()+": "+expression;
			throw new IllegalArgumentException(s);
		}
	}
	
	/**
	 * Adds a constraint to the constraint matrix.
	 * 
	 * @param expression The expression on the left side of the constraint.
	 * @param c The constraint on the right side of the expression.
	 * @throws NullPointerException if either <code>expression</code> or 
	 * <code>c</code> are <code>null</code>.
	 */
	public void setConstraint(LinearComb<? extends C> expression, Interval c){
		
		// The expression object is the row key. Passing an expression that is equal as a map key
		// therefore rewrites the same row instead of adding one.
		for(LinearComb.Term<? extends C> t : expression){
			C column = t.getVariable();
			// Checked before setElement so that a constraint can only use existing columns and
			// never creates one.
			checkColumnVar(column);
			setElement(expression, column, t.getCoefficient());
		}
		// An expression with no terms creates no row, so this throws IllegalArgumentException. A
		// term with coefficient zero still creates the row.
		setRowConst(expression, c);
	}
	
	/**
	 * Adds a set of linear constraints to the constraint matrix. Corresponds 
	 * to calling {@link #setConstraint(MathExpr, Interval)} for each 
	 * entry in <code>expressionConstraints</code>.
	 * 
	 * @param expressionConstraints Expression constraints as keys and their 
	 * corresponding values on the right side as values.
	 */
	public void setConstraints(Map<? extends MathExpr<? extends C>, Interval> expressionConstraints){
		Set<? extends Map.Entry<? extends MathExpr<? extends C>, Interval>> entries = expressionConstraints.entrySet();
		for(Map.Entry<? extends MathExpr<? extends C>, Interval> e:entries){
			setConstraint(e.getKey(), e.getValue());
		}
	}

	/**
	 * Sets the objective function and the optimization sense at the same time.
	 * 
	 * @param expression The expression in the objective function.
	 * @param sense The sense of the objective function.
	 * @throws NullPointerException if either <code>expression</code> or 
	 * <code>sense</code> are <code>null</code>.
	 * @throws IllegalArgumentException if any variable in <code>expression</code> does
	 * not exist.
	 */
	public void setObjectiveFunction(MathExpr<? extends C> expression, OptSense sense){
		setObjectiveFunction(expression);
		setOptimizationSense(sense);
	}
	
	/**
	 * Sets the objective function.
	 * 
	 * @param expression The expression in the objective function.
	 * @throws NullPointerException if <code>expression</code> is <code>null</code>.
	 * @throws IllegalArgumentException if any variable in <code>expression</code> does
	 * not exist.
	 */
	public void setObjectiveFunction(MathExpr<? extends C> expression){
		// A null expression fails the instanceof test and then throws NullPointerException from
		// getClass() below.
		if(expression instanceof LinearComb<?>){
			setObjectiveFunction((LinearComb<? extends C>)expression);
		} else{
			String s = "GLPK does not understand expressions of type "+expression.getClass()+": "+expression;
			throw new IllegalArgumentException(s);
		}
	}
	
	/**
	 * Sets the objective function and the optimization sense at the same time.
	 * 
	 * @param expression The expression in the objective function.
	 * @param sense The sense of the objective function.
	 * @throws NullPointerException if either <code>expression</code> or 
	 * <code>sense</code> are <code>null</code>.
	 * @throws IllegalArgumentException if any variable in <code>expression</code> does
	 * not exist.
	 */
	public void setObjectiveFunction(LinearComb<? extends C> expression, OptSense sense){
		setObjectiveFunction(expression);
		setOptimizationSense(sense);
	}
	
	/**
	 * Sets the objective function.
	 * 
	 * @param expression The expression in the objective function.
	 * @throws NullPointerException if <code>expression</code> is <code>null</code>.
	 * @throws IllegalArgumentException if any variable in <code>expression</code> does
	 * not exist.
	 */
	public void setObjectiveFunction(LinearComb<? extends C> expression){
		
		// Every variable is checked before any coefficient changes, so a rejected expression
		// leaves the previous objective untouched.
		checkExpression(expression);
		
		// Clears every column first, so columns left out of the new expression do not keep old
		// coefficients.
		int size = columnIndices.size();
		for(int j=1;j<=size;j++){
			solver.setObjCoef(j, 0.0);
		}
		for(LinearComb.Term<? extends C> t: expression){
			C e = t.getVariable();
			int j = columnIndices.get(e);
			solver.setObjCoef(j, t.getCoefficient());
		}
		// In GLPK, index 0 is the constant term of the objective.
		solver.setObjCoef(0, expression.getConstant());
	}
	
	/**
	 * Sets the optimization sense.
	 * 
	 * @param sense {@link OptSense#MAX} if maximization is desired,
	 * {@link OptSense#MIN} if minimization is desired.
	 * @throws NullPointerException if <code>sense</code> is <code>null</code>.
	 */
	public void setOptimizationSense(OptSense sense){
		Util.nullCheck(sense);
		// Only MAX and MIN change the direction; any other value leaves it as it was.
		if(sense==OptSense.MAX){
			solver.setObjDir(121); // maximization
		} else if (sense==OptSense.MIN){
			solver.setObjDir(120); // minimization
		}
	}

	/**
	 * After the entire model has been defined through all of the above methods 
	 * call this method to run the solver.
	 * 
	 * @return <code>true</code> if an optimal solution was found, 
	 * <code>false</code> otherwise.
	 */
	public boolean optimize(){
		// Only the simplex method is run. Results are kept only for OPTIMAL; every other status
		// resets them to NaN and an empty map.
		solver.simplex();
		status = determineStatus();
		if(status == ProgramSolverStatus.OPTIMAL){
			objectiveValue = solver.getObjVal();
			solutionVector = determineSolutionVector();
			return true;
		}
		objectiveValue = Double.NaN;
		solutionVector = Collections.emptyMap();
		return false;
	}
	
	/**
	 * This method should be called after the method 
	 * {@link #optimize()} returns <code>true</code>.
	 * 
	 * @return The value of the objective function that was optimized.
	 */
	public double getObjectiveValue(){
		return objectiveValue;
	}
	
	/**
	 * This method should be called after the method {@link #optimize()} 
	 * returns <code>true</code>.
	 * 
	 * @return A copy of the solution vector, mapping each column variable to 
	 * its value.
	 */
	public Map<C,Double> getSolutionVector(){
		// A new map on every call, so callers cannot change the stored solution. Capacity columns
		// + 1 with load factor 1 avoids rehashing. The map is empty unless the last optimize()
		// returned true.
		LinkedHashMap<C,Double> m = new LinkedHashMap<C,Double>(columnIndices.size()+1,1);
		m.putAll(solutionVector);
		return m;
	}
	
	/**
	 * Returns the status of the last call to {@link #optimize()}.
	 */
	public ProgramSolverStatus getStatus(){
		return status;
	}
	
	/**
	 * Translates the model found by GLPK's solver to the representation used 
	 * internally by the present package.
	 * 
	 * @return The representation of the solution vector from GLPK.
	 */
	private Map<C,Double> determineSolutionVector(){
		int size = columnIndices.size()+1;
		Map<C,Double> vector = new LinkedHashMap<C,Double>(size,1);
		Set<Map.Entry<C,Integer>> entries = columnIndices.entrySet();
		for(Map.Entry<C,Integer> e : entries){
			C variable = e.getKey();
			Integer index = e.getValue();
			// Each column's value is read by its 1-based index; the map follows column creation
			// order.
			double value = solver.getColPrim(index);
			vector.put(variable, value);
		}
		return vector;
	}
	
	/**
	 * Translates the status code in GLPK to the more generic representation 
	 * internal to the present package.
	 * 
	 * @return The status of the solution vector.
	 */
	private ProgramSolverStatus determineStatus(){
		int status = solver.getStatus();
		if(status == 180){ // optimal
			return ProgramSolverStatus.OPTIMAL;
		}
		if(status == 181){ // feasible
			return ProgramSolverStatus.FEASIBLE;
		}
		if(status == 183 || status == 182){ // no feasible / infeasible
			return ProgramSolverStatus.INFEASIBLE;
		}
		if(status == 184){ // unbounded
			return ProgramSolverStatus.UNBOUNDED;
		}
		if(status == 185){ // undefined
			return ProgramSolverStatus.UNDEFINED;
		}
		// Any status code not listed above maps to UNKNOWN.
		return ProgramSolverStatus.UNKNOWN;
	}

	/**
	 * Translates an {@link Interval} into a bound type recognizable by GLPK: 
	 * free, upper bounded, lower bounded, fixed or double bounded.
	 * 
	 * @param c The interval to be translated.
	 * @return The GLPK equivalent of <code>c</code>.
	 */
	private int determineConstraintType(Interval c){
		double lower = c.getLower();
		double upper = c.getUpper();
		// Only isInfinite is tested, so the sign does not matter. The both-infinite case must come
		// before the single-sided tests.
		if(Double.isInfinite(lower) && Double.isInfinite(upper)){
			return 110; // free
		}
		if(Double.isInfinite(lower)){
			return 112; // upper bound only
		}
		if(Double.isInfinite(upper)){
			return 111; // lower bound only
		}
		// Equal finite bounds make the bound fixed. Any other finite pair, including lower >
		// upper, falls through to double bounded.
		if(Double.compare(lower, upper)==0){
			return 114; // fixed
		}
		return 113; // double bounded
	}

	public void setParamFile(String fileName) {
		throw new UnsupportedOperationException("Not yet implemented.");
		
	}
	

}
