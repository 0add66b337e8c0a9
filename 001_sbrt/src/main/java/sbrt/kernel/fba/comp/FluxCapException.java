package sbrt.kernel.fba.comp;

import sbrt.kernel.math.MathExpr;
import sbrt.kernel.utilities.Util;

/**
 * Indicates that the provided expression is not a valid flux cap for the
 * specified reaction.
 */
public class FluxCapException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	private final MathExpr<String> fluxCap;
	private final String reactionName;
	
	/**
	 * Create a new exception for the given rxn expression.
	 * @param fluxCap the expression
	 * @param reactionName the reaction it did not flux cap
	 * @param cause the cause of this, which may be null
	 */
	public FluxCapException(MathExpr<String> fluxCap, String reactionName, Throwable cause) {
		// The message is built before the null checks, since super must come first. A null
		// argument shows as "null" in it before the checks reject it.
		super("The expression '" + fluxCap + "' does not actually cap the flux " +
				"of the reaction '" + reactionName + "'.", cause);
		Util.nullCheck(fluxCap);
		Util.nullCheck(reactionName);
		
		this.fluxCap = fluxCap;
		this.reactionName = reactionName;
	}
	
	/**
	 * Create a new exception for the given rxn expression.
	 * @param fluxCap the expression
	 * @param reactionName the reaction it did not flux cap
	 */
	public FluxCapException(MathExpr<String> fluxCap, String reactionName) {
		// Same as the three-argument form with no cause.
		this(fluxCap, reactionName, null);
	}
	
	/**
	 * Get the given expression that isn't a flux cap.
	 */
	public MathExpr<String> getFluxCap() {
		return fluxCap;
	}
	
	/**
	 * The reaction it did not cap the flux of.
	 */
	public String getReactioName() {
		return reactionName;
	}
}
