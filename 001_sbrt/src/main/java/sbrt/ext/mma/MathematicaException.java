/*
 * Wraps a J/Link MathLinkException in the package's external-software exception and keeps it in a
 * typed field, so getCause returns the MathLinkException itself without a cast.
 */
package sbrt.ext.mma;

import com.wolfram.jlink.MathLinkException;

import sbrt.ext.ExternalSoftwareException;

/**
 * An exception encapsulating an exception originating outside Java.
 * 
 */
public class MathematicaException extends ExternalSoftwareException {
	
	private static final long serialVersionUID = 1L;
	
	private final MathLinkException cause;
	
	public MathematicaException(MathLinkException cause){
		super(cause);
		this.cause = cause;
	}

	public MathematicaException(String message, MathLinkException cause) {
		super(message, cause);
		this.cause = cause;
	}
	
	/**
	 * Covariant override: returns the same exception that was passed to the superclass
	 * constructor.
	 */
	@Override
	public MathLinkException getCause(){
		return cause;
	}
	

}
