/*
 * Stands in for com.wolfram.jlink.Expr of Mathematica's J/Link, which can't be had here: a
 * Mathematica expression, either an atom (integer, rational, real number or symbol) or a head
 * applied to arguments, such as Plus[1, x].
 */
package com.wolfram.jlink;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.math3.fraction.BigFraction;

public final class Expr {

	public static final int SYMBOL = 4;

	private static final int INTEGER = 1;
	private static final int REAL = 2;
	private static final int RATIONAL = 3;
	private static final int NORMAL = 100;

	private final int type;
	private final String name;
	private final BigFraction exact;
	private final double real;
	private final Expr head;
	private final Expr[] args;

	private Expr(int type, String name, BigFraction exact, double real, Expr head, Expr[] args) {
		this.type = type;
		this.name = name;
		this.exact = exact;
		this.real = real;
		this.head = head;
		this.args = args;
	}

	/** An atom of the given type read from a string; only symbols are made this way. */
	public Expr(int type, String value) {
		this(SYMBOL, value, null, 0, null, null);
		if (type != SYMBOL) {
			throw new IllegalArgumentException("Only symbols are made from a string: " + value);
		}
	}

	/** The head applied to the arguments, such as Plus[1, x]. */
	public Expr(Expr head, Expr[] args) {
		this(NORMAL, null, null, 0, head, args.clone());
	}

	public Expr(long value) {
		this(INTEGER, null, new BigFraction(value), 0, null, null);
	}

	public Expr(double value) {
		this(REAL, null, null, value, null, null);
	}

	/** An exact number: an integer if its denominator is 1, else a rational. */
	static Expr exact(BigFraction value) {
		int type = value.getDenominator().equals(java.math.BigInteger.ONE) ? INTEGER : RATIONAL;
		return new Expr(type, null, value, 0, null, null);
	}

	/** The exact value of an integer or rational, or the exact value of the double of a real. */
	BigFraction exactValue() {
		return type == REAL ? new BigFraction(real) : exact;
	}

	/** The name of a symbol; null for any other expression. */
	String symbolName() {
		return name;
	}

	boolean realQ() {
		return type == REAL;
	}

	Expr[] args() {
		return args == null ? new Expr[0] : args.clone();
	}

	public Expr head() {
		switch (type) {
		case INTEGER: return new Expr(SYMBOL, "Integer");
		case REAL: return new Expr(SYMBOL, "Real");
		case RATIONAL: return new Expr(SYMBOL, "Rational");
		case SYMBOL: return new Expr(SYMBOL, "Symbol");
		default: return head;
		}
	}

	/** The argument at the given index, counted from 1; 0 gives the head. */
	public Expr part(int i) {
		if (i == 0) {
			return head();
		}
		if (args == null || i < 0 || i > args.length) {
			throw new IndexOutOfBoundsException("Part " + i + " of " + this + " does not exist.");
		}
		return args[i - 1];
	}

	/** The number of arguments; 0 for an atom. */
	public int length() {
		return args == null ? 0 : args.length;
	}

	public boolean symbolQ() {
		return type == SYMBOL;
	}

	public boolean numberQ() {
		return type == INTEGER || type == RATIONAL || type == REAL;
	}

	/** No complex numbers are made here. */
	public boolean complexQ() {
		return false;
	}

	public boolean listQ() {
		return type == NORMAL && head.equals(new Expr(SYMBOL, "List"));
	}

	/** A list none of whose elements is a list. */
	public boolean vectorQ() {
		if (!listQ()) {
			return false;
		}
		for (Expr e : args) {
			if (e.listQ()) {
				return false;
			}
		}
		return true;
	}

	public String asString() throws ExprFormatException {
		if (type != SYMBOL) {
			throw new ExprFormatException(this + " is not a symbol or a string.");
		}
		return name;
	}

	public double asDouble() throws ExprFormatException {
		if (type == REAL) {
			return real;
		}
		if (type == INTEGER || type == RATIONAL) {
			return exact.doubleValue();
		}
		throw new ExprFormatException(this + " is not a number.");
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Expr)) {
			return false;
		}
		Expr e = (Expr) obj;
		return type == e.type && Objects.equals(name, e.name) && Objects.equals(exact, e.exact)
				&& Double.compare(real, e.real) == 0 && Objects.equals(head, e.head)
				&& Arrays.equals(args, e.args);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, name, exact, real, head, Arrays.hashCode(args));
	}

	@Override
	public String toString() {
		switch (type) {
		case INTEGER: return exact.getNumerator().toString();
		case RATIONAL: return exact.getNumerator() + "/" + exact.getDenominator();
		case REAL: return Double.toString(real);
		case SYMBOL: return name;
		default:
			StringBuilder s = new StringBuilder(head.toString()).append('[');
			for (int i = 0; i < args.length; i++) {
				s.append(i == 0 ? "" : ", ").append(args[i]);
			}
			return s.append(']').toString();
		}
	}
}
