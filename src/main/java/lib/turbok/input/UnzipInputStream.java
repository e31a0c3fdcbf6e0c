/*
 * Positions a ZipInputStream on one entry during construction, then reads only that entry's
 * uncompressed bytes. close closes the ZIP stream, and later reads return -1.
 */
package lib.turbok.input;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipInputStream extends InputStream {

	private ZipInputStream _unzipStream = null;

	public UnzipInputStream(String zipFile, String fileInZip) throws Exception {
		this(new FileInputStream(zipFile), fileInZip);
	}

	public UnzipInputStream(InputStream inputStream, String fileInZip) throws Exception {
		_unzipStream = new ZipInputStream(inputStream);
		ZipEntry zipEntry = null;
		// Skips directories. Stops at the first file entry when fileInZip is empty or "?".
		// Otherwise stops at the first entry whose full name, folder path included (such as
		// "data/a.xml"), equals fileInZip ignoring case. If none matches, the loop runs past the
		// last entry.
		while ((zipEntry = _unzipStream.getNextEntry()) != null) {
			
			if (zipEntry.isDirectory()) continue;	// ディレクトリは無視

			// ファイル指定無し、"?"の場合は一つだけ
			if (fileInZip.isEmpty() || fileInZip.equals("?")
				|| fileInZip.compareToIgnoreCase(zipEntry.getName()) == 0) {
				break;
			}
		}
	}

	public void close() throws IOException {
		if (_unzipStream != null) {
			_unzipStream.close();
		}
		_unzipStream = null;
	}

	public int read() throws IOException {
		if (_unzipStream == null) {
			return -1;
		}
		return _unzipStream.read();
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (_unzipStream == null) {
			return -1;
		}
		// Returns -1 at the end of the selected entry and does not continue into later entries.
		return _unzipStream.read(b, off, len);
	}
}
