/*
 * Supplies a lazily created serializable marker object; equals and isEof accept any EndOfFile
 * instance, so a copy produced by deserialization still counts as the marker.
 */
package sbrt.shell.io;

import java.io.Serializable;

public final class EndOfFile implements Serializable {

    private static final long serialVersionUID = 0L;

    private static EndOfFile eof;

    public static EndOfFile get() {
        if (eof == null) {
            eof = new EndOfFile();
        }
        return eof;
    }

    public static final boolean isEof(Object obj) {
        return obj instanceof EndOfFile;
    }

    private EndOfFile() {
    }

    public boolean equals(Object obj) {
        return obj instanceof EndOfFile;
    }

    public int hashCode() {
        return 0;
    }
}
