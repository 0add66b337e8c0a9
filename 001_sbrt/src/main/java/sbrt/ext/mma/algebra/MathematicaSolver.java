package sbrt.ext.mma.algebra;

import com.wolfram.jlink.Expr;
import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.MathLinkException;
import com.wolfram.jlink.MathLinkFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sbrt.ext.mma.MathematicaException;
import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.algebra.HashLinearSystemSolution;
import sbrt.kernel.math.algebra.LinearSystemSolution;
import sbrt.kernel.math.algebra.LinearSystemSolver;
import sbrt.kernel.utilities.Util;

/**
 * A linear system solver implemented over a Mathematica kernel.
 * 
 * @param <V>
 *            the type of the variables to be found.
 */
public class MathematicaSolver<V> implements LinearSystemSolver<V> {

	/**
	 * Shared expression heads used by every equation this class builds, so all solver instances
	 * use the same ones.
	 */
	private static Expr PLUS = new Expr(Expr.SYMBOL, "Plus");
	private static Expr TIMES = new Expr(Expr.SYMBOL, "Times");
	private static Expr EQUAL = new Expr(Expr.SYMBOL, "Equal");
	private static Expr LIST = new Expr(Expr.SYMBOL, "List");

	// kernel link and mappings between original variables and Mma variable names
	private KernelLink mma;
	/**
	 * Filled at the start of each solve call and cleared at its end, so names are valid only
	 * within one call.
	 */
	private Map<V, String> origToMma;
	private Map<String, V> mmaToOrig;



	/**
	 * A test method for this class.
	 * 
	 * @param args
	 *            not used.
	 */
	public static void main(String[] args) {

		String mathKernel = "/usr/local/bin/math -mathlink";

		LinearComb.Term<String> term1 = new HashLinearComb.Term<String>("x1");
		LinearComb.Term<String> term2 = new HashLinearComb.Term<String>("x2");
		LinearComb.Term<String> term3 = new HashLinearComb.Term<String>("x3");
		LinearComb.Term<String> term4 = new HashLinearComb.Term<String>("x4");

		List<LinearComb.Term<String>> terms = new LinkedList<LinearComb.Term<String>>();
		terms.add(term1);
		terms.add(term2);
		terms.add(term3);
		terms.add(term4);
		LinearComb<String> expr1 = new HashLinearComb<String>(terms, -1234.141, 0.0);

		terms.clear();

		terms.add(term2);
		terms.add(term3);
		LinearComb<String> expr2 = new HashLinearComb<String>(terms, 88.0, 0.0);

		List<LinearComb<String>> expressions = new LinkedList<LinearComb<String>>();

		expressions.add(expr1);
		expressions.add(expr2);

		Map<LinearComb<String>, Double> equations = new HashMap<LinearComb<String>, Double>();
		equations.put(expr1, 5.0);
		equations.put(expr2, 235.1);

		MathematicaSolver<String> ms = new MathematicaSolver<String>(mathKernel);
		LinearSystemSolution<String> solution = ms.solve(equations);

		Util.print(solution.toMap().entrySet());
	}



	/**
	 * Constructs a MathematicaSolver with a link that includes the supplied link arguments.
	 * 
	 * @param kernelLinkArgs
	 *            the String arguments to pass to the MathKernel.
	 */
	public MathematicaSolver(String[] kernelLinkArgs) {

		try {
			mma = MathLinkFactory.createKernelLink(kernelLinkArgs);
			// Waits up to 10000 ms for the kernel to connect.
			mma.connect(10000);
			// Consumes the kernel's first answer after connecting, so the next read returns the
			// answer to our own evaluation.
			mma.discardAnswer();
		} catch (MathLinkException e) {
			String s = "An error occurred connecting to the MMa kernel.";
			throw new MathematicaException(s, e);
		}

		origToMma = new HashMap<V, String>();
		mmaToOrig = new TreeMap<String, V>();
	}



	/**
	 * Constructs a MathematicaSolver with a link according to the supplied command.
	 * 
	 * @param kernelLinkCmd
	 *            the link command for the kernel.
	 */
	public MathematicaSolver(String kernelLinkCmd) {

		try {
			mma = MathLinkFactory.createKernelLink(kernelLinkCmd);
			mma.connect(10000);
			mma.discardAnswer();
		} catch (MathLinkException e) {
			String s = "An error occurred connecting to the MMa kernel.";
			throw new MathematicaException(s, e);
		}

		origToMma = new HashMap<V, String>();
		mmaToOrig = new TreeMap<String, V>();
	}



	/**
	 * Ends Mathematica connection. This solver CANNOT be used after this method is invoked.
	 */
	public void close() {

		mma.close();
		// A null link marks this solver as closed, and solve checks for it.
		mma = null;
	}



	@Override
	protected void finalize() throws Throwable {

		// Releases the kernel if the caller never called close.
		close();
		super.finalize();
	}



	@Override
	public LinearSystemSolution<V> solve(Map<LinearComb<V>, Double> equations) {

		// Calling solve after close is a usage error, not a kernel failure.
		if (mma == null) {
			String s = "The link to the Mathematica kernel was already closed.";
			throw new IllegalStateException(s);
		}

		LinearSystemSolution<V> solution = null;
		try {
			solution = getSolution(equations);
		} catch (MathLinkException e) {
			throw new MathematicaException(e);
		}

		// Cleared after each solve so the next call numbers its variables from x1 again.
		origToMma.clear();
		mmaToOrig.clear();

		return solution;
	}



	private LinearSystemSolution<V> getSolution(Map<LinearComb<V>, Double> equations) throws MathLinkException {

		// Must run before the equations are built, because getExpression looks up each variable's
		// kernel name in origToMma.
		createMMaVariables(equations.keySet());

		// Builds Flatten[Solve[Rationalize[{equations}, 0]]], a flat list of rules, one per solved
		// variable.
		Expr solution = getRationalSolution(equations);
		mma.evaluate(solution);
		mma.waitForAnswer();
		Expr ans = mma.getExpr();

		Map<String, LinearComb<String>> javaSolution = MMaExprInterpretter.interpretSolution(ans);

		Map<V, LinearComb<V>> solToOriginal = convertVars(javaSolution);

		// Runs after conversion, because free variables only show up on the right-hand sides of
		// the converted solution.
		addFreeVariables(solToOriginal);

		return new HashLinearSystemSolution<V>(solToOriginal);
	}


	/**
	 * Adds each free variable of the solution as mapped to itself.
	 */
	private void addFreeVariables(Map<V, LinearComb<V>> solution) {

		// A free variable is any variable that appears on a right-hand side of the solution.
		Set<V> freeVariables = new HashSet<V>();

		for (LinearComb<V> expr : solution.values()) {
			freeVariables.addAll(expr.getVariables());
		}

		for (V freeVar : freeVariables) {

			LinearComb<V> expr = HashLinearComb.singleTerm(freeVar);

			// A variable that is both solved and free would break the solution's shape, so it is
			// reported instead of overwritten.
			if (solution.put(freeVar, expr) != null) {
				throw new IllegalStateException();
			}
		}
	}



	/**
	 * Converts the supplied map, expressed in terms of Mma variables, into a map expressed in terms of the original
	 * variables.
	 * 
	 * @param equations
	 *            the solution in terms of Mma variables.
	 * @return the solution in terms of the original variables.
	 */
	private Map<V, LinearComb<V>> convertVars(Map<String, LinearComb<String>> equations) {

		// Capacity n + 1 with load factor 1 lets n entries fit without a rehash.
		int size = equations.size() + 1;
		Map<V, LinearComb<V>> m = new HashMap<V, LinearComb<V>>(size, 1);

		for (Map.Entry<String, LinearComb<String>> e : equations.entrySet()) {

			String mmaVariable = e.getKey();
			LinearComb<String> mmaExpr = e.getValue();

			// Every key from the kernel is expected to be a name created by createMMaVariables;
			// any other name maps to null.
			V origVariable = mmaToOrig.get(mmaVariable);
			LinearComb<V> origExpr = convertVars(mmaExpr);

			m.put(origVariable, origExpr);
		}

		return m;
	}



	/**
	 * Converts the supplied expression in terms of strings that reference MMa variables into a LinearComb that points
	 * to generic variables.
	 * 
	 * @param expr
	 *            the expression in terms of Mma variables.
	 * @return the expression in terms of the original variables.
	 */
	private LinearComb<V> convertVars(LinearComb<String> expr) {

		List<LinearComb.Term<V>> terms = new LinkedList<LinearComb.Term<V>>();

		for (LinearComb.Term<String> term : expr) {

			String mmaVar = term.getVariable();
			double coeff = term.getCoefficient();

			V origVar = mmaToOrig.get(mmaVar);

			terms.add(new HashLinearComb.Term<V>(origVar, coeff));
		}

		double constant = expr.getConstant();

		return new HashLinearComb<V>(terms, constant, 0);
	}



	private void createMMaVariables(Collection<LinearComb<V>> exprs) {

		for (LinearComb<V> expr : exprs) {
			for (V variable : expr.getVariables()) {
				// Adding with a null value first removes duplicate variables across equations, so
				// each variable gets exactly one name.
				origToMma.put(variable, null);
			}
		}

		int count = 1;
		for (Map.Entry<V, String> e : origToMma.entrySet()) {
			// Names are "x" plus a counter from 1, in HashMap iteration order, e.g. the third
			// variable visited becomes "x3".
			String mmaVariable = new StringBuilder("x").append(Integer.toString(count++)).toString();
			e.setValue(mmaVariable);
			mmaToOrig.put(mmaVariable, e.getKey());
		}
	}



	private Expr flatten(Expr expr) {

		Expr flatten = new Expr(Expr.SYMBOL, "Flatten");
		Expr[] args = { expr };

		return new Expr(flatten, args);
	}



	/**
	 * Returns an Mma expression representing the rational solution produced by Mma.
	 * 
	 * @param equations
	 *            the equations to solve.
	 * @return an Mma expression representing the rational solution produced by Mma.
	 */
	private Expr getRationalSolution(Map<LinearComb<V>, Double> equations) {

		Expr eq = getRationalEquations(equations);
		Expr[] args = { eq };

		Expr solve = new Expr(Expr.SYMBOL, "Solve");
		return flatten(new Expr(solve, args));
	}



	/**
	 * Returns a list of equations to supply to Mma, with double coefficients converted to rationals.
	 * 
	 * @param equations
	 *            the equations to convert.
	 * @return the converted equation list.
	 */
	private Expr getRationalEquations(Map<LinearComb<V>, Double> equations) {

		Expr list = getEquationList(equations);
		// A tolerance of 0 makes Rationalize turn each double into an exact rational, so Solve
		// works in exact arithmetic.
		Expr[] args = { list, new Expr(0) };

		Expr rationalize = new Expr(Expr.SYMBOL, "Rationalize");
		return new Expr(rationalize, args);
	}



	/**
	 * Returns the Mma expression representing the list of equations supplied by <code>equations</code>.
	 * 
	 * @param equations
	 *            the keys represent the left side of each equation, while the values represents the right side.
	 * @return the Mma expression representing the list of the equations in <code>equations</code>.
	 */
	private Expr getEquationList(Map<LinearComb<V>, Double> equations) {

		// Equation order follows the map's iteration order; the order does not affect Solve.
		Expr[] allExprs = new Expr[equations.size()];

		int index = 0;
		for (Map.Entry<LinearComb<V>, Double> e : equations.entrySet()) {
			allExprs[index++] = getEquation(e.getKey(), e.getValue());
		}

		return new Expr(LIST, allExprs);
	}



	/**
	 * Returns the Mma expression corresponding to the equation represented by the supplied parameters.
	 * 
	 * @param leftSide
	 *            the left side of the equation
	 * @param rightSide
	 *            the right side of the equation.
	 * @return the Mma expression corresponding the equation represented by the supplied parameters.
	 */
	private Expr getEquation(LinearComb<V> leftSide, Double rightSide) {

		Expr leftExpr = getExpression(leftSide);
		Expr rightExpr = new Expr(rightSide);
		Expr[] sides = { leftExpr, rightExpr };

		return new Expr(EQUAL, sides);
	}



	/**
	 * Builds an Mma expression representing the sum of terms that equal to <code>expression</code>. It adds the
	 * constant of <code>expression</code> automatically as first term of the sum, and then add the rest of the terms
	 * in the order they're returned by the iterator of <code>expression</code>.
	 * 
	 * @param expression
	 *            the linear expression to parse.
	 * @return the MMa sum of terms representing a linear expression.
	 */
	private Expr getExpression(LinearComb<V> expression) {

		// One slot for the constant plus one per term, e.g. 2 terms need 3 slots: c, x1*a, x2*b.
		Expr[] allTerms = new Expr[expression.terms() + 1];

		int index = 0;

		allTerms[index++] = new Expr(expression.getConstant());

		for (LinearComb.Term<V> t : expression) {

			// The variable must already have a kernel name from createMMaVariables.
			String varName = origToMma.get(t.getVariable());
			double coeff = t.getCoefficient();

			Expr[] args = { new Expr(Expr.SYMBOL, varName), new Expr(coeff) };

			Expr term = new Expr(TIMES, args);
			allTerms[index++] = term;
		}

		Expr expr = null;
		// With no terms, the left side is just the constant, and the equation becomes constant ==
		// rightSide.
		if (allTerms.length > 1) {
			expr = new Expr(PLUS, allTerms);
		} else {
			expr = allTerms[0];
		}

		return expr;
	}
}
