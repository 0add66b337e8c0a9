/*
 * Lazily creates one shared print stream, and an auto-flushing print writer over it, whose
 * underlying output stream discards every byte, so anything printed to either is dropped.
 */
package sbrt.shell.io;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

public class DevNull extends PrintStream {

    private static DevNull devNull;
    private static PrintWriter writer;

    public static DevNull get() {
        if (devNull == null) {
            devNull = new DevNull();
        }
        return devNull;
    }

    public static PrintWriter getWriter() {
        if (writer == null) {
            writer = new PrintWriter(get(), true);
        }
        return writer;
    }

    private DevNull() {
        super(new OutputStream() {

            // PrintStream's other write paths fall back to this single-byte write through
            // OutputStream's defaults, so nothing is kept.
            public void write(int b) {
                // do nothing
            }
        });
    }

}
