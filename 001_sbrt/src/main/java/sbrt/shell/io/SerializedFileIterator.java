/*
 * Reads objects one at a time from a plain or gzip-compressed Java serialization stream, stopping
 * at an end-of-file marker object. The constructor checks the file, opens the stream and reads one
 * object ahead. Each next call returns that buffered object and immediately reads the following
 * one, so hasNext only inspects the buffer. When the marker is read the stream is closed; reaching
 * the stream's end without a marker is reported as corruption.
 */
package sbrt.shell.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;

import sbrt.shell.ApplicationException;

/**
 * An iterator for serialized files.
 */
// The end of a serialized file is marked by an end-of-file object;
// reaching the end of the stream before that object means
// that the file is corrupted.
public final class SerializedFileIterator<E> extends FileLineIterator<E> {

	/*
	 * Instance fields
	 */
	// File source
	private final SerializedInputFile<E> file;

	/**
	 * Null means closed; isClosed relies on this, so close clears the field only after the stream
	 * has closed.
	 */
	private ObjectInputStream reader;
	/**
	 * The object read ahead for the next call to next, or null once the marker has been read.
	 */
	private Object nextObject;

	/*
	 * Testers
	 */

	/**
	 * Checks whether the given file format is valid.
	 */
	public static boolean isValidFormat(FileFormat fileFormat) {
		if (fileFormat != FileFormat.SERIALIZED
				&& fileFormat != FileFormat.GZIP_SER) {
			return false;
		}
		return true;
	}

	public SerializedFileIterator(SerializedInputFile<E> file) {
		// Repeats the checks of FileLineIterator.checkFile, but every message uses the canonical
		// name.
		String fileName = file.getCanonicalName();
		File f = new File(fileName);
		// Check that the file is readable
		if (!f.exists()) {
			String s = new StringBuilder("The file '").append(fileName).append(
					"' does not exist.").toString();
			throw new ApplicationException(s);
		}
		if (!f.isFile()) {
			String s = new StringBuilder("The file '").append(fileName).append(
					"' is not a normal file.").toString();
			throw new ApplicationException(s);
		}
		if (!f.canRead()) {
			String s = new StringBuilder("The file '").append(fileName).append(
					"' cannot be read.").toString();
			throw new ApplicationException(s);
		}

		// SEMANTICS
		this.file = file;
		try {
			this.reader = getReader(f, file.getFileFormat());
			try {
				// Reading the first object during construction means an empty or truncated file
				// fails here; the stream is closed before rethrowing so a half-built iterator
				// leaves nothing open.
				this.nextObject = nextObject();
			} catch (ApplicationException e) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
				reader = null;
				throw e;
			}
			// If the first object is the marker, the iterator is already closed and hasNext
			// returns false.
			if (this.nextObject == null) {
				close();
			}
		} catch (IOException e) {
			String s = new StringBuilder(
					"An I/O error occurred while opening the file '").append(
					fileName).append("'.").toString();
			throw new ApplicationException(s, e);
		}

	}

	/*
	 * Helper
	 */
	private ObjectInputStream getReader(File file, FileFormat format)
			throws IOException {
		// Normal buffered serialized format
		if (format == FileFormat.SERIALIZED) {
			InputStream fileIn = new FileInputStream(file);
			// If a wrapper fails while reading its stream header, the raw file stream is closed
			// before rethrowing, because no wrapper owns it yet.
			try {
				InputStream buffIn = new BufferedInputStream(fileIn);
				return new ObjectInputStream(buffIn);
			} catch (IOException e) {
				fileIn.close();
				throw e;
			}
		}
		else if (format == FileFormat.GZIP_SER) {
			InputStream fileIn = new FileInputStream(file);
			// Same ownership rule as the plain case; both GZIPInputStream and ObjectInputStream
			// read headers on construction, so either one can fail here.
			try {
				InputStream buffIn = new BufferedInputStream(fileIn);
				InputStream gzipIn = new GZIPInputStream(buffIn);
				return new ObjectInputStream(gzipIn);
			} catch (IOException e) {
				fileIn.close();
				throw e;
			}
		}
		// Illegal file format
		else {
			String s = new StringBuilder("The file format '").append(format)
					.append("' is unsupported.").toString();
			throw new IllegalArgumentException(s);
		}
	}

	/*
	 * Required Iterator methods
	 */
	public boolean hasNext() {
		if (isClosed()) {
			return false;
		}
		if (nextObject != null) {
			return true;
		}
		return false;
	}

	public E next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		@SuppressWarnings("unchecked") //correct by initialization
		E temp = (E) nextObject;
		// Reading ahead before returning means the marker is found, and the stream closed, as soon
		// as the last real object is handed out.
		nextObject = nextObject();
		if (nextObject == null) {
			close();
		}
		return temp;
	}

	protected final Object nextObject() {
		try {
			Object obj = reader.readObject();
			// An object that SerializedOutputFile.isEof accepts becomes null, which the callers
			// treat as the end of the data.
			if (!SerializedOutputFile.isEof(obj)) {
				return obj;
			}
			return null;
		} catch (EOFException e) {
			// No marker was read before the stream ended, so the file is reported as corrupted
			// rather than simply finished.
			String s = new StringBuilder("The file '").append(
					file.getCanonicalName()).append("' is corrupted.")
					.toString();
			throw new ApplicationException(s, e);
		} catch (IOException e) {
			String s = new StringBuilder(
					"An I/O error occurred while reading the file '").append(
					file.getCanonicalName()).append("'.").toString();
			throw new ApplicationException(s, e);
		} catch (ClassNotFoundException ex) {
			String s = new StringBuilder(
					"The JVM was unable to find a class during deserialization of the file '")
					.append(file.getCanonicalName()).append("'.").toString();
			throw new ApplicationException(s, ex);
		}
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	/*
	 * Lifecycle methods
	 */
	public boolean isClosed() {
		if (reader == null) {
			return true;
		}
		return false;
	}

	/**
	 * Repeated calls return at once; if the stream's close throws, reader stays set and the
	 * iterator still reports itself open.
	 */
	public void close() {
		if (isClosed()) {
			return;
		}

		try {
			reader.close();
			reader = null;
		} catch (IOException e) {
			String s = new StringBuilder(
					"An I/O error occurred while closing the file '").append(
					file.getCanonicalName()).append("'.").toString();
			throw new ApplicationException(s, e);
		}

	}

	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}
}
