package sbrt.shell.text.fba;

import java.util.List;

import sbrt.kernel.fba.CatalyzedFluxome;
import sbrt.shell.text.SimpleFormat;

/**
 * 
 * This is a {@link SimpleFormat} that represents a list of catalysts.
 *
 */
public interface CatalystListFormat extends SimpleFormat<List<String>> {

	/**
	 * The network whose catalysts the names are checked against.
	 */
	public CatalyzedFluxome getFluxome();

  @Override
	public String format(List<String> elements);

  @Override
	public List<String> parse(String s);

}
