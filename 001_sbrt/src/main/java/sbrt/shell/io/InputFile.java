package sbrt.shell.io;

/**
 * A file that can be read.
 */
public interface InputFile<E> extends SbrtFile, Iterable<E> {
}
