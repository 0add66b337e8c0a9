/*
 * Checks catalyst names against a CatalyzedFluxome in both directions and passes valid names
 * through, trimming them only when parsing.
 */
package sbrt.shell.text.fba;

import sbrt.kernel.fba.CatalyzedFluxome;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.chem.CatalystFormat;

/**
 * 
 * Ensures that a String is a valid catalyst name.
 * 
 */
public class CatalystVerifier implements CatalystFormat {

  private final CatalyzedFluxome fluxome;

  public CatalystVerifier(CatalyzedFluxome fluxome) {
    Util.nullCheck(fluxome);
    this.fluxome = fluxome;
  }

  public CatalyzedFluxome getFluxome() {
    return this.fluxome;
  }
  
  /**
   * Unlike parse, format does no trimming, so " A " is rejected even when "A" is a catalyst. The
   * failure is an IllegalArgumentException, not a FormatException.
   */
  @Override
  public String format(String catalyst) {
    if (this.fluxome.isCatalyst(catalyst))
      return catalyst;
    String s = new StringBuilder("Not a valid catalyst name: ")
        .append(catalyst).toString();
    throw new IllegalArgumentException(s);
  }

  @Override
  public String parse(String catalystString) {
    String trimmed = catalystString.trim();
    if (!this.fluxome.isCatalyst(trimmed)) {
      String s = new StringBuilder("A catalyst named '")
          .append(trimmed).append("' does not exist in the provided reaction "
          		+ "network.").toString();
      throw new FormatException(s);
    }
    // Interning makes equal parsed names share one String instance.
    return trimmed.intern();
  }

}
