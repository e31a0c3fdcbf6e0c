/*
 * Thin wrapper over a FileInputStream: the file is opened at construction, which fails with
 * FileNotFoundException if it cannot be opened, and every read is forwarded to it.
 */
package lib.turbok.input;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TextFileInputStream extends InputStream {

	private FileInputStream _fileIn = null;

	public TextFileInputStream(String filePath) throws FileNotFoundException {

		_fileIn = new FileInputStream(filePath);
	}

	public TextFileInputStream(File file) throws FileNotFoundException {

		_fileIn = new FileInputStream(file);
	}

	/**
	 * Safe to call twice. Clearing the field makes later reads throw IOException.
	 */
	public void close() throws IOException {
		if (_fileIn != null) {
			_fileIn.close();
			_fileIn = null;
		}
	}

	public int read() throws IOException {
		// Unlike the HTTP, SFTP and ZIP streams here, a closed stream throws rather than reporting
		// end of stream.
		if (_fileIn == null) {
			throw new IOException("No File Input Steamer.");
		}
		return _fileIn.read();
	}

	public int read(byte[] b) throws IOException {
		if (_fileIn == null) {
			throw new IOException("No File Input Steamer.");
		}
		return _fileIn.read(b);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (_fileIn == null) {
			throw new IOException("No File Input Steamer.");
		}
		return _fileIn.read(b, off, len);
	}

	public String toString() {
		return "TextFileInputStream / " + _fileIn.toString();
	}
}
