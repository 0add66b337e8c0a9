package sbrt.shell.text.chem;

import sbrt.shell.text.SimpleFormat;

/**
 * Format strings for chemical species names.
 *
 * @see ChemSpeciesFormatV1
 */
public interface ChemSpeciesFormat extends SimpleFormat<String> {}
