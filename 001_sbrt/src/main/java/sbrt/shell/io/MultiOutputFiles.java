package sbrt.shell.io;

import java.util.Iterator;

import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.utilities.Util;

/**
 * An output file that opens a different output file
 * for data received after {@link #breakPoint()} is called.
 * The underlying output files can be anything.
 */
public class MultiOutputFiles<F extends OutputFile<R>, R> 
		implements ResultsManager<R> {
	
	private Iterator<F> fileSource;
	
	private F currentFile;
	
	public MultiOutputFiles(Iterator<F> fileSource) {
		Util.nullCheck(fileSource);
		this.fileSource = fileSource;
		currentFile = fileSource.next();
	}
	
	public synchronized void close() {
		if (currentFile != null) {
			currentFile.close();
			currentFile = null;
		}
		fileSource = null;
	}
	
	public boolean isClosed() {
		if (fileSource == null) {
			return true;
		}
		return false;
	}
	
	public synchronized void addData(R results) {
		checkState();
		if (currentFile == null) {
			currentFile = fileSource.next();
		}
		currentFile.addData(results);
	}
		
	public synchronized String getName() {
		return currentFile == null ? null : currentFile.getName();
	}
	
	/**
	 * Closes the current output file.
	 * A new output file will be opened if new data are received.
	 */
	public synchronized void breakPoint() {
		if (currentFile != null) {
			currentFile.close();
			currentFile = null;
		}
	}
	
	private synchronized void checkState() {
		if (isClosed()) {
			String s = "This results manager is already closed.";
			throw new IllegalStateException(s);
		}
	}

}
