package sbrt.shell.io;

public interface SbrtFile {

    public void close();

    public boolean isClosed();

    /**
     * Gets the name of the file as passed by the user
     * upon construction of this {@code SbrtFile}.
     */
    public String getOriginalName();

    /**
     * Gets a standard name for the file.
     * When two or more {@code SbrtFile}s have the same canonical names,
     * it means that they correspond to the same file.
     */
    public String getCanonicalName();

}
