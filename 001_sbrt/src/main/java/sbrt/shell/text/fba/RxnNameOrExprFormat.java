package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.shell.text.Formatter;

/**
 * Formats a flux variable, which is either a reaction name or an expression of reaction names.
 */
public interface RxnNameOrExprFormat extends Formatter<Object> {

	Fluxome getFluxome();
}
