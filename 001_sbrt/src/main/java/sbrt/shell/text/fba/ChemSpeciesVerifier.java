/*
 * Checks chemical species names against a Fluxome. format accepts a name exactly as given, while
 * parse trims it first. Both reject names that the fluxome does not report as species.
 */
package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.chem.ChemSpeciesFormat;

/**
 * 
 * Ensures that a provided String is a valid name for a species
 * in the provided network.
 * 
 */
public class ChemSpeciesVerifier implements ChemSpeciesFormat {

  private final Fluxome fluxome;

  public ChemSpeciesVerifier(Fluxome fluxome) {
    Util.nullCheck(fluxome);
    this.fluxome = fluxome;
  }

  public Fluxome getFluxome() {
    return this.fluxome;
  }

  /**
   * Failure here is an IllegalArgumentException, while parse raises FormatException. No trimming
   * is done, so " A " fails even if "A" is a species.
   */
  @Override
  public String format(String validChemSpecies) {
    if (this.fluxome.isSpecies(validChemSpecies))
      return validChemSpecies;

    String s = new StringBuilder("Not a valid chemical species: ")
        .append(validChemSpecies).toString();
    throw new IllegalArgumentException(s);

  }

  @Override
  public String parse(String sourceChemSpecies) {
    String trimmed = sourceChemSpecies.trim();
    if (!this.fluxome.isSpecies(trimmed)) {
      String s = new StringBuilder("A chemical species named '")
          .append(trimmed).append("' does not exist in the provided network.")
          .toString();
      throw new FormatException(s);
    }
    return trimmed;
  }

}
