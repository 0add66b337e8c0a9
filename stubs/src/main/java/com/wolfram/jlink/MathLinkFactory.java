/*
 * Stands in for com.wolfram.jlink.MathLinkFactory of Mathematica's J/Link, which can't be had
 * here. Mathematica can't be run here either, so the link it makes goes to StandInKernel, which
 * solves linear systems itself; the link command is taken and not used.
 */
package com.wolfram.jlink;

public class MathLinkFactory {

	private MathLinkFactory() {
	}

	public static KernelLink createKernelLink(String cmdLine) throws MathLinkException {
		return new StandInKernel();
	}

	public static KernelLink createKernelLink(String[] argv) throws MathLinkException {
		return new StandInKernel();
	}
}
