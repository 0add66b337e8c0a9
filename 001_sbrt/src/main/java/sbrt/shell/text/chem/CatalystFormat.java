package sbrt.shell.text.chem;

import sbrt.shell.text.SimpleFormat;

/**
 * Format strings for catalyst names.
 *
 * @see CatalystFormatV1
 */
public interface CatalystFormat extends SimpleFormat<String> {}
