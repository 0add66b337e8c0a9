/*
 * Stands in for com.wolfram.jlink.ExprFormatException of Mathematica's J/Link, which can't be had
 * here: an Expr was read as a Java value of a kind it does not hold.
 */
package com.wolfram.jlink;

public class ExprFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExprFormatException(String message) {
		super(message);
	}
}
