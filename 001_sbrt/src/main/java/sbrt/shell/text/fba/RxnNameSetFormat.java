package sbrt.shell.text.fba;

import java.util.LinkedHashSet;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.shell.text.SimpleFormat;

/**
 * 
 * This is a {@link SimpleFormat} that represents a set
 * of reaction names.
 *
 */
public interface RxnNameSetFormat extends SimpleFormat<Set<String>> {

	public Fluxome getFluxome();

	@Override
	public String format(Set<String> elements);

	@Override
	public LinkedHashSet<String> parse(String s);

}
