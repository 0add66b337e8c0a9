/*
 * Stands in for com.wolfram.jlink.KernelLink of Mathematica's J/Link, which can't be had here: a
 * link to a Mathematica kernel that evaluates expressions and hands back their answers.
 */
package com.wolfram.jlink;

public interface KernelLink {

	/** Connects to the kernel, waiting at most the given milliseconds. */
	void connect(long timeoutMillis) throws MathLinkException;

	/** Sends an expression to the kernel to evaluate. */
	void evaluate(Expr expr) throws MathLinkException;

	/** Waits until the answer to the last evaluation is ready. */
	void waitForAnswer() throws MathLinkException;

	/** Reads the waiting answer. */
	Expr getExpr() throws MathLinkException;

	/** Drops the waiting answer, if any. */
	void discardAnswer() throws MathLinkException;

	/** Closes the link; it can't be used afterwards. */
	void close();
}
