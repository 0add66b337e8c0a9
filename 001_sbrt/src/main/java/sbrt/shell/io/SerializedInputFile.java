/*
 * Describes a file of serialized objects in plain or gzip form and hands out independent
 * SerializedFileIterator readers over it. Each iterator opens its own stream and is recorded here,
 * so closing this file closes every reader it created. After close, requesting a new iterator
 * throws IllegalStateException.
 */
package sbrt.shell.io;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import sbrt.kernel.utilities.Util;

/**
 * This file format is intended to receive the serialization
 * of any {@code Object}.
 * Objects are read from it via deserialization.
 */
public class SerializedInputFile<E> implements InputFile<E> {

    private final String fileName;
    private final FileFormat fileFormat;
    /**
     * Every iterator handed out, in creation order; null marks this file as closed.
     */
    private List<SerializedFileIterator<?>> fileIterators;

    public static boolean isValidFormat(FileFormat fileFormat) {
        return SerializedFileIterator.isValidFormat(fileFormat);
    }

    public SerializedInputFile(String fileName) {
        this(fileName, FileFormat.SERIALIZED);
    }

    /**
     * The format is validated here, so an unsupported format fails at construction rather than
     * when iteration starts.
     */
    public SerializedInputFile(String fileName, FileFormat fileFormat) {
        // Check non-null
        Util.nullCheck(fileName);
        Util.nullCheck(fileFormat);
        // Check the format
        if (!isValidFormat(fileFormat)) {
            String s = new StringBuilder("Unsupported file format: ").append(fileFormat).toString();
            throw new IllegalArgumentException(s);
        }

        // SEMANTICS
        this.fileName = fileName;
        this.fileFormat = fileFormat;
        fileIterators = new LinkedList<SerializedFileIterator<?>>();
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public final String getOriginalName() {
        return fileName;
    }

    public String getCanonicalName() {
        return AbstractSbrtFile.getCanonicalName(fileName);
    }

    protected final SerializedFileIterator<?> objectIterator() {
        if (isClosed()) {
            throw new IllegalStateException(new StringBuilder("already closed: ").append(fileName).toString());
        }
        // Constructing the iterator opens the file and reads one object ahead, so a missing or
        // corrupt file throws before anything is recorded.
        SerializedFileIterator<?> i = new SerializedFileIterator<E>(this);
        fileIterators.add(i);
        return i;
    }

    public Iterator<E> iterator() {
        return (Iterator<E>) objectIterator();
    }

    public final void close() {
        if (isClosed()) {
            return;
        }
        // Iterators that reached the marker have already closed themselves; closing them again
        // returns immediately.
        for (SerializedFileIterator<?> nextIterator : fileIterators) {
            nextIterator.close();
        }
        fileIterators = null;
    }

    public boolean isClosed() {
        if (fileIterators == null) {
            return true;
        }
        return false;
    }

    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

}
