/*
 * Stands in for com.wolfram.jlink.MathLinkException of Mathematica's J/Link, which can't be had
 * here: the error of a link to a Mathematica kernel.
 */
package com.wolfram.jlink;

public class MathLinkException extends Exception {

	private static final long serialVersionUID = 1L;

	public MathLinkException(String message) {
		super(message);
	}
}
