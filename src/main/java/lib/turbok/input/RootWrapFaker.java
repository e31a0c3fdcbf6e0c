/*
 * Wraps another stream so its bytes come out inside an opening and a closing tag of the given
 * name. For example, rootTag "root" yields "<root>\n", then the original bytes, then "</root>\n".
 * _status moves from 0 or 1 (head) to 2 (body), 3 (foot) and 4 (end), and _posRead tracks progress
 * within the current tag.
 */
package lib.turbok.input;

import java.io.IOException;
import java.io.InputStream;

public class RootWrapFaker extends InputStream {

	private InputStream _originalIS = null;
	private int _status = 0;
	private int _posRead = 0;
	private byte[] _headByte = null;
	private byte[] _footByte = null;

	public RootWrapFaker(InputStream originalIS, String rootTag) {
		_status = 0;

		_originalIS = originalIS;
		// Tag bytes use the platform default charset.
		_headByte = "<".concat(rootTag).concat(">\n").getBytes();	// TODO:UTF-8
		_footByte = "</".concat(rootTag).concat(">\n").getBytes();
	}

	@Override
	public void close() throws IOException {
		if (_originalIS != null) {
			_originalIS.close();
		}
		_originalIS = null;
		// After close, reads throw IOException, because _originalIS is null.
		_status = 0;
	}

	@Override
	public int read() throws IOException {
		byte[] singleBuf = new byte[1];
		return (read(singleBuf, 0, 1) == -1) ? -1 : (singleBuf[0] & 0xff);
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	private int readInBuffer(byte[] ibuffer, byte[] b, int off, int len) {

		int readLen = 0;
		// Copies from _posRead up to the end of ibuffer, at most len bytes. The caller advances
		// _posRead.
		for (int i = _posRead; (i-_posRead) < len; i++) {
			if (i < ibuffer.length) {
				b[off+i-_posRead] = ibuffer[i];
				readLen++;
			}
			else {
				break;
			}
		}
		return readLen;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {

		if (_originalIS == null) {
			throw new IOException("Not Set InputSteam.");
		}
		if (len == 0) {
			return 0;
		}

		// Head
		if (_status == 0 || _status == 1) {
			// Each call serves one section only, so reads can come back short. With "<root>\n" (7
			// bytes) and len 4, the first call returns "<roo" and the next returns "t>\n"; only
			// then does the body start.
			int tmpReadLen = readInBuffer(_headByte, b, off, len);

			_posRead += tmpReadLen;
			if (_posRead >= _headByte.length) {
				_status = 2;
				_posRead = 0;
			}
			return tmpReadLen;
		}

		// Body
		if (_status == 2) {
			int tmpReadLen = _originalIS.read(b, off, len);
			if (tmpReadLen != -1) {
				return tmpReadLen;
			}
			// EOF時遷移
			_status = 3;
		}

		// EOF
		if (_status == 3) {

			// Reached in the same call that saw the body's -1, so the caller gets the foot tag
			// before any end of stream.
			int tmpReadLen = readInBuffer(_footByte, b, off, len);

			_posRead += tmpReadLen;
			if (_posRead >= _footByte.length) {
				_status = 4;
				_posRead = 0;
			}
			return tmpReadLen;
		}

		// Once the foot tag is fully delivered, every read returns -1.
		return -1;
	}
}
