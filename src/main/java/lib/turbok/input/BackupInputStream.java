package lib.turbok.input;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Returns the bytes of a source stream and writes each of them to a copy as well; closing it
 * closes both.
 */
public class BackupInputStream extends InputStream {

	private InputStream _source = null;
	private OutputStream _copy = null;

	public BackupInputStream(InputStream source, OutputStream copy) {
		_source = source;
		_copy = copy;
	}

	public int read() throws IOException {
		int b = _source.read();
		if (b != -1) {
			_copy.write(b);
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		int n = 0;
		while (n == 0) {
			n = _source.read(b, off, len);
		}
		if (n > 0) {
			_copy.write(b, off, n);
		}
		return n;
	}

	public void close() throws IOException {
		try {
			_source.close();
		} finally {
			_copy.close();
		}
	}
}
