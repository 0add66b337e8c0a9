package sbrt.shell.text.chem;

import sbrt.shell.text.SimpleFormat;

/**
 * Format strings for reaction names.
 *
 * @see RxnNameFormatV1
 * @param <T> The type of the reaction name.
 */
public interface RxnNameFormat<T> extends SimpleFormat<T> {}
