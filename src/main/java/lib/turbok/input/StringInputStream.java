/*
 * Serves the bytes of a string, encoded with the platform default charset, as a stream from an
 * in-memory array. Reads after close throw IOException.
 */
package lib.turbok.input;

import java.io.IOException;
import java.io.InputStream;

public class StringInputStream extends InputStream {

	private int _readPos = 0;
	private byte[] _buffer = null;

	public StringInputStream(String text) {
		_readPos = 0;
		_buffer = text.getBytes();
	}

	public void close() throws IOException {
		_buffer = null;
	}

	public int read() throws IOException {
		if (_buffer == null) {
			throw new IOException("No String Data.");
		}
		if (_buffer.length <= _readPos) {
			return -1;
		}
		// Masked to 0..255, so a byte such as 0xE3 is not returned as a negative value that could
		// be confused with -1.
		return _buffer[_readPos++] & 0xff;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (_buffer == null) {
			throw new IOException("No String Data.");
		}
		if (_buffer.length <= _readPos) {
			return -1;
		}
		// Copies min(len, remaining). For "abc" with len 5 it returns 3, and the next call returns
		// -1.
		int remainLen = _buffer.length - _readPos;
		int readLen;

		if (len > remainLen) {
			readLen = remainLen;
		}
		else {
			readLen = len;
		}
		System.arraycopy(_buffer, _readPos, b, off, readLen);
		_readPos += readLen;
		return readLen;
	}

	public String toString() {
		return "StringInputStream / " + super.toString();
	}
}
