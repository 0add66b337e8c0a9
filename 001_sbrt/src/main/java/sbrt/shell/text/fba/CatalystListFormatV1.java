/*
 * Formats and parses whitespace-separated lists of catalyst names by handing both directions to a
 * WhitespaceListFormat whose element format is a CatalystVerifier bound to the given fluxome.
 * getEnzymeChecker returns the same verifier instance the list format holds, so both work against
 * one fluxome.
 */
package sbrt.shell.text.fba;

import java.util.List;

import sbrt.kernel.fba.CatalyzedFluxome;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.WhitespaceListFormat;

/**
 * A list format for Catalysts, wherein each Catalyst is separated by
 * whitespace.
 * 
 */
public final class CatalystListFormatV1 implements CatalystListFormat {

	private final CatalystVerifier catalystChecker;
	private final WhitespaceListFormat<String> listFormat;

	
	public CatalystListFormatV1(CatalyzedFluxome fluxome) {
		Util.nullCheck(fluxome);
		this.catalystChecker = new CatalystVerifier(fluxome);
		this.listFormat = new WhitespaceListFormat<>(catalystChecker);
	}

	@Override
	public CatalyzedFluxome getFluxome() {
		return catalystChecker.getFluxome();
	}

	public WhitespaceListFormat<String> getListFormat() {
		return listFormat;
	}

	public CatalystVerifier getEnzymeChecker() {
		return catalystChecker;
	}

	@Override
	public String format(List<String> catalystNames) {
		return listFormat.format(catalystNames);
	}

	@Override
	public List<String> parse(String catalystNames) {
		return listFormat.parse(catalystNames);
	}

}
