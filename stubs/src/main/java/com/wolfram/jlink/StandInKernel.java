/*
 * Stands in for a Mathematica kernel reached through J/Link, neither of which can be had here.
 * It evaluates the one request the project sends, Flatten[Solve[Rationalize[{lhs == rhs, ...}, 0]]]
 * with linear equations: it solves them exactly by Gauss-Jordan elimination over rationals, keeps
 * the free variables as symbols and answers the list of rules {x -> c + a y + ..., ...}; an
 * inconsistent system gives the empty list. Other heads are left unevaluated.
 */
package com.wolfram.jlink;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.fraction.BigFraction;

class StandInKernel implements KernelLink {

	private static final Expr LIST = new Expr(Expr.SYMBOL, "List");
	private static final Expr RULE = new Expr(Expr.SYMBOL, "Rule");
	private static final Expr PLUS = new Expr(Expr.SYMBOL, "Plus");
	private static final Expr TIMES = new Expr(Expr.SYMBOL, "Times");
	private static final Expr EQUAL = new Expr(Expr.SYMBOL, "Equal");

	private boolean closed;
	private Expr answer;

	@Override
	public void connect(long timeoutMillis) throws MathLinkException {
		// The timeout is ignored and nothing is started; unlike a J/Link connect, which waits for
		// the kernel, this only checks that the link is still open.
		checkOpen();
	}

	@Override
	public void evaluate(Expr expr) throws MathLinkException {
		checkOpen();
		answer = eval(expr);
	}

	@Override
	public void waitForAnswer() throws MathLinkException {
		checkOpen();
		if (answer == null) {
			throw new MathLinkException("No evaluation is waiting for its answer.");
		}
	}

	@Override
	public Expr getExpr() throws MathLinkException {
		waitForAnswer();
		Expr e = answer;
		answer = null;
		return e;
	}

	@Override
	public void discardAnswer() throws MathLinkException {
		checkOpen();
		answer = null;
	}

	@Override
	public void close() {
		closed = true;
	}

	private void checkOpen() throws MathLinkException {
		if (closed) {
			throw new MathLinkException("The link is closed.");
		}
	}

	private Expr eval(Expr expr) throws MathLinkException {
		if (expr.numberQ() || expr.symbolQ()) {
			return expr;
		}
		Expr[] args = expr.args();
		for (int i = 0; i < args.length; i++) {
			args[i] = eval(args[i]);
		}
		String head = expr.head().symbolName();
		if ("Flatten".equals(head) && args.length == 1) {
			List<Expr> flat = new ArrayList<Expr>();
			flatten(args[0], flat);
			return new Expr(LIST, flat.toArray(new Expr[0]));
		}
		if ("Rationalize".equals(head) && args.length == 2) {
			// Mathematica accepts any tolerance in Rationalize[x, dx]; this stub evaluates only a
			// zero tolerance and throws for any other.
			if (!args[1].numberQ() || args[1].exactValue().compareTo(BigFraction.ZERO) != 0) {
				throw new MathLinkException("Only Rationalize[expr, 0] is evaluated here: " + expr);
			}
			return rationalize(args[0]);
		}
		if ("Solve".equals(head) && args.length == 1) {
			return solve(args[0]);
		}
		return new Expr(expr.head(), args);
	}

	private static void flatten(Expr e, List<Expr> flat) {
		if (!e.listQ()) {
			flat.add(e);
			return;
		}
		for (Expr part : e.args()) {
			flatten(part, flat);
		}
	}

	/** Each real number becomes the rational of exactly its value. */
	private static Expr rationalize(Expr e) {
		if (e.realQ()) {
			return Expr.exact(e.exactValue());
		}
		if (e.length() == 0) {
			return e;
		}
		Expr[] args = e.args();
		for (int i = 0; i < args.length; i++) {
			args[i] = rationalize(args[i]);
		}
		return new Expr(e.head(), args);
	}

	/** A linear form: its variables' coefficients (none zero) and its constant. */
	private static final class Linear {
		final TreeMap<String, BigFraction> coeffs = new TreeMap<String, BigFraction>();
		BigFraction constant = BigFraction.ZERO;

		void add(Linear other, BigFraction factor) {
			constant = constant.add(other.constant.multiply(factor));
			for (Map.Entry<String, BigFraction> e : other.coeffs.entrySet()) {
				BigFraction c = coeffs.getOrDefault(e.getKey(), BigFraction.ZERO)
						.add(e.getValue().multiply(factor));
				if (c.compareTo(BigFraction.ZERO) == 0) {
					coeffs.remove(e.getKey());
				} else {
					coeffs.put(e.getKey(), c);
				}
			}
		}
	}

	private static Linear linear(Expr e) throws MathLinkException {
		Linear l = new Linear();
		if (e.numberQ()) {
			l.constant = e.exactValue();
		} else if (e.symbolQ()) {
			l.coeffs.put(e.symbolName(), BigFraction.ONE);
		} else if (e.head().equals(PLUS)) {
			for (Expr part : e.args()) {
				l.add(linear(part), BigFraction.ONE);
			}
		} else if (e.head().equals(TIMES)) {
			l.constant = BigFraction.ONE;
			for (Expr part : e.args()) {
				Linear factor = linear(part);
				if (!factor.coeffs.isEmpty() && !l.coeffs.isEmpty()) {
					throw new MathLinkException(e + " is not linear.");
				}
				Linear product = new Linear();
				if (factor.coeffs.isEmpty()) {
					product.add(l, factor.constant);
				} else {
					product.add(factor, l.constant);
				}
				l = product;
			}
		} else {
			// Mathematica would still evaluate such an expression; this stub reads only sums and
			// products that stay linear, and throws for anything else, such as x y or a power.
			throw new MathLinkException(e + " is not a linear expression.");
		}
		return l;
	}

	private static Expr solve(Expr equations) throws MathLinkException {
		Expr[] eqs = equations.listQ() ? equations.args() : new Expr[] { equations };
		List<Linear> rows = new ArrayList<Linear>();
		TreeSet<String> vars = new TreeSet<String>();
		for (Expr eq : eqs) {
			if (!eq.head().equals(EQUAL) || eq.length() != 2) {
				throw new MathLinkException(eq + " is not an equation.");
			}
			// lhs - rhs == 0
			Linear row = linear(eq.part(1));
			row.add(linear(eq.part(2)), BigFraction.MINUS_ONE);
			rows.add(row);
			vars.addAll(row.coeffs.keySet());
		}
		List<String> names = new ArrayList<String>(vars);
		int n = names.size();
		int m = rows.size();
		// Each row holds the coefficients and then the right-hand value.
		BigFraction[][] a = new BigFraction[m][n + 1];
		for (int i = 0; i < m; i++) {
			Linear row = rows.get(i);
			for (int j = 0; j < n; j++) {
				a[i][j] = row.coeffs.getOrDefault(names.get(j), BigFraction.ZERO);
			}
			a[i][n] = row.constant.negate();
		}
		List<Integer> pivotCols = new ArrayList<Integer>();
		int r = 0;
		for (int c = 0; c < n && r < m; c++) {
			int p = r;
			while (p < m && a[p][c].compareTo(BigFraction.ZERO) == 0) {
				p++;
			}
			if (p == m) {
				continue;
			}
			BigFraction[] t = a[p];
			a[p] = a[r];
			a[r] = t;
			BigFraction pivot = a[r][c];
			for (int j = 0; j <= n; j++) {
				a[r][j] = a[r][j].divide(pivot);
			}
			for (int i = 0; i < m; i++) {
				BigFraction f = a[i][c];
				if (i == r || f.compareTo(BigFraction.ZERO) == 0) {
					continue;
				}
				for (int j = 0; j <= n; j++) {
					a[i][j] = a[i][j].subtract(f.multiply(a[r][j]));
				}
			}
			pivotCols.add(c);
			r++;
		}
		for (int i = r; i < m; i++) {
			if (a[i][n].compareTo(BigFraction.ZERO) != 0) {
				return new Expr(LIST, new Expr[0]);
			}
		}
		Expr[] rules = new Expr[r];
		for (int i = 0; i < r; i++) {
			int c = pivotCols.get(i);
			List<Expr> terms = new ArrayList<Expr>();
			if (a[i][n].compareTo(BigFraction.ZERO) != 0) {
				terms.add(Expr.exact(a[i][n]));
			}
			for (int j = 0; j < n; j++) {
				if (pivotCols.contains(j) || a[i][j].compareTo(BigFraction.ZERO) == 0) {
					continue;
				}
				Expr var = new Expr(Expr.SYMBOL, names.get(j));
				BigFraction coeff = a[i][j].negate();
				terms.add(coeff.equals(BigFraction.ONE) ? var
						: new Expr(TIMES, new Expr[] { Expr.exact(coeff), var }));
			}
			Expr value = terms.isEmpty() ? new Expr(0)
					: terms.size() == 1 ? terms.get(0) : new Expr(PLUS, terms.toArray(new Expr[0]));
			rules[i] = new Expr(RULE, new Expr[] { new Expr(Expr.SYMBOL, names.get(c)), value });
		}
		return new Expr(LIST, new Expr[] { new Expr(LIST, rules) });
	}
}
