package sbrt.shell.io;

/**
 * The formats in which the program reads and writes data files.
 */
public enum FileFormat {
	TEXT, GZIP_TEXT, SERIALIZED, GZIP_SER
}
