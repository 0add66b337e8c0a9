/*
 * Formats and parses pipe-separated sets of catalyst names by handing both directions to a
 * PipeSetFormat whose element format is a CatalystVerifier bound to the given fluxome. parse
 * returns the LinkedHashSet produced by that set format. getEnzymeChecker exposes the same
 * verifier instance that the set format holds.
 */
package sbrt.shell.text.fba;

import java.util.LinkedHashSet;
import java.util.Set;

import sbrt.kernel.fba.CatalyzedFluxome;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.PipeSetFormat;

/**
 * 
 * A Set format for Catalysts, wherein each catalyst is separated by a pipe.
 *
 */
public final class CatalystSetFormatV1 implements CatalystSetFormat {

	private final CatalystVerifier catalystChecker;
  private final PipeSetFormat<String> setFormat;

  
	public CatalystSetFormatV1(CatalyzedFluxome fluxome) {
		Util.nullCheck(fluxome);
		this.catalystChecker = new CatalystVerifier(fluxome);
		this.setFormat = new PipeSetFormat<>(catalystChecker);
	}

	@Override
	public CatalyzedFluxome getFluxome() {
		return catalystChecker.getFluxome();
	}

	public PipeSetFormat<String> getSetFormat() {
		return setFormat;
	}

	public CatalystVerifier getEnzymeChecker() {
		return catalystChecker;
	}
  
  @Override
	public String format(Set<String> catalystNames) {
		return setFormat.format(catalystNames);
	}
  
  @Override
	public LinkedHashSet<String> parse(String catalystNames) {
		return setFormat.parse(catalystNames);
	}
  
}
