/*
 * Checks reaction names against the fluxome given at construction: format returns a known name
 * unchanged and throws IllegalArgumentException otherwise, while parse trims the text first and
 * throws FormatException for an unknown name.
 */
package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.chem.RxnNameFormat;

/**
 * 
 * Ensures that a String is the name of a reaction in the provided network.
 * 
 */
public class RxnNameVerifier implements RxnNameFormat<String> {

  private final Fluxome fluxome;

  public RxnNameVerifier(Fluxome fluxome) {
    Util.nullCheck(fluxome);
    this.fluxome = fluxome;
  }

  public Fluxome getFluxome() {
    return this.fluxome;
  }

  @Override
  public String format(String rxnName) {
    if (this.fluxome.isRxnName(rxnName))
      return rxnName;
    String s = new StringBuilder("Not a valid reaction name: ")
        .append(rxnName).toString();
    throw new IllegalArgumentException(s);
  }

  @Override
  public String parse(String rxnNameString) {
    // Only parse trims, so " R1 " parses to "R1" when R1 exists, whereas format(" R1 ") fails.
    String trimmed = rxnNameString.trim();
    if (!this.fluxome.isRxnName(trimmed)) {
      String s = new StringBuilder("A reaction named '")
          .append(trimmed).append("' does not exist in the provided reaction "
              + "network.").toString();
      throw new FormatException(s);
    }
    // Interning makes equal parsed names share one String instance.
    return trimmed.intern();
  }

}
