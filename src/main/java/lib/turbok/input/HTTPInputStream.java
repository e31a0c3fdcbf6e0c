/*
 * Opens an HTTP connection, sends optional headers and, for POST, a UTF-8 body, then exposes the
 * response body through the InputStream read methods. The constructor makes up to three request
 * passes and follows 3xx Location headers itself. A 200 opens the response stream, a status listed
 * in ignoreError stops with no stream, and any other status throws. With useTemp set, the whole
 * body is first drained into a unique temporary file, and reads then come from that file. close
 * releases the stream, deletes that file and disconnects.
 */
package lib.turbok.input;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;


import lib.turbok.common.DiosLogs;
import lib.turbok.exception.FatalException;
import lib.turbok.util.DataFileManager;
import lib.turbok.util.DynamicParam;

/** 
 * HTTPのURL接続によるInputStream。
 * POSTとGETをサポートする。
 */
public class HTTPInputStream extends InputStream {

	private HttpURLConnection _httpConn = null;					// コネクション
	private InputStream		_httpStream = null;					// HTTP実ストリーム
	private boolean			_backupAndRead = false;				// 一時バッファにバックアップして読み込み
	/**
	 * Stays empty unless a backup file was written, and close checks it before deleting anything.
	 */
	private String			_backupFile = "";					// 一時バッファファイル

	public HTTPInputStream(String urlStr) throws Exception {
		// 接続タイムアウト10秒、読み込みタイムアウト無し
		this(new URL(urlStr), 10, 0, "GET", false, "", null, null);
	}
	/**
	 * Plain request: no temporary file, no extra headers and no ignored statuses, so every status
	 * except 200 or a redirect throws.
	 */
	public HTTPInputStream(String urlStr, int connectTimeOut, int readTimeOut, String requestMethod, String message)
		throws Exception {
		this(new URL(urlStr), connectTimeOut, readTimeOut, requestMethod, false, message, null, null);
	}
	public HTTPInputStream(String urlStr, int connectTimeOut, int readTimeOut, String requestMethod, boolean useTemp, String message, DynamicParam headerParams, String ignoreError)
		throws Exception {

		this(new URL(urlStr), connectTimeOut, readTimeOut, requestMethod, useTemp, message, headerParams, ignoreError);
	}

	public HTTPInputStream(URL url, int connectTimeOut, int readTimeOut, String requestMethod, boolean useTemp, String message, DynamicParam headerParams, String ignoreError)
		throws Exception {

		int redirectedCount = 0;
		// The body is written only for POST; for other methods it is ignored. A null message with
		// POST fails on getBytes.
		_backupAndRead = useTemp;

		// ステータスコードを無視する場合
		Set<Integer> ignoring = null;
		// ignoreError is a comma list such as "404,500". Each piece goes to parseInt untrimmed, so
		// "404, 500" keeps only 404, and unparsable pieces are dropped.
		if (ignoreError != null) {
			ignoring = new TreeSet<Integer>();
			String[] errors = ignoreError.split(",");
			for (String tmpStr : errors) {
				try {
					ignoring.add(Integer.parseInt(tmpStr));
				}
				catch (Exception ce) {
					// 変換エラーはなにもしない
				}
			}
		}

		// Counts every pass, not only redirects. Passes 0, 1 and 2 run, so at most two redirects
		// are followed. If the third response is also a redirect, the loop ends with _httpStream
		// null and reads return -1.
		while (redirectedCount <= 2) {

			// RequestHeader
			try {
				_httpConn = (HttpURLConnection)url.openConnection();
			}
			catch (Exception e) {
				throw new FatalException(e);
			}
			// Seconds are turned into milliseconds, so 10 becomes 10000. For HttpURLConnection, 0
			// means no limit.
			_httpConn.setConnectTimeout(connectTimeOut * 1000);
			_httpConn.setReadTimeout(readTimeOut * 1000);
			_httpConn.setUseCaches(false);
			_httpConn.setRequestMethod(requestMethod);
			// Set before the custom headers, so a Content-Type entry in headerParams replaces it.
			_httpConn.setRequestProperty("Content-Type", "application/xml");

			if (headerParams != null) {
				Set<Map.Entry<String, Object>> headerSet = headerParams.entrySet();
				for (Map.Entry<String, Object> entry : headerSet) {
					// Every value is sent through toString, so a null value throws
					// NullPointerException.
					_httpConn.setRequestProperty(entry.getKey(), entry.getValue().toString());
				}
			}
	
			// 本文
			if (requestMethod.equals("POST")) {

				_httpConn.setDoOutput(true);
	
				OutputStream output = null;
				try {
					output = _httpConn.getOutputStream();
				}
				catch (Exception e) {
					throw new FatalException(e);
				}
	
				InputStream input = new ByteArrayInputStream(message.getBytes("UTF-8"));
				int inResult = 0;
				byte[] inBuffer = new byte[1024];
				// Copies the encoded body to the connection in 1 KB chunks.
				while(-1 != (inResult = input.read(inBuffer, 0, inBuffer.length))) {
					output.write(inBuffer, 0, inResult);
				}
				output.flush();
			}
	
			// ResponseHeader
			int resCode = 0;
			try {
				_httpConn.setInstanceFollowRedirects(true);
				// If the request fails here, the error is only traced and resCode stays 0. That
				// reaches the final else, which throws with "Code: 0".
				resCode = _httpConn.getResponseCode();
			}
			catch (Exception e) {
				DiosLogs.trace(e);
			}
	
			// レスポンス
			if (resCode == 200) {
				try {
					_httpStream = _httpConn.getInputStream();
				}
				catch (Exception e) {
					throw new FatalException(e);
				}

				// 一時バッファから読み込み
				if (_backupAndRead) {
					InputStream backStream = _httpStream;
					// The file is created under a unique name, so concurrent streams do not share
					// a backup.
					String backupFile = DataFileManager.generateUniqueFile("_http", "dmap", true);
					BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(backupFile)));
					backStream = new BackupInputStream(backStream, out);
					byte[] tmpBuf = new byte[64 * 1024];
					while (backStream.read(tmpBuf) > 0);
					backStream.close();
					_backupFile = backupFile;
					// From here on, reads come from the local file, not the network.
					_httpStream = new TextFileInputStream(backupFile);
				}
				break;
			}

			// HTTPリダイレクト
			else if (300 <= resCode && resCode < 400) {

				// URL再接続
				String redirectedUrl = _httpConn.getHeaderField("Location");
				// A relative Location is taken against the current URL; a missing one makes new URL
				// throw here.
				url = new URL(url, redirectedUrl);
			}
			// エラーを無視
			else if (ignoring != null && ignoring.contains(resCode)) {
				// Stops without opening a response stream, so reads return -1 at once.
				break;
			}
			else {
				if (resCode != 200) {
					throw new MalformedURLException("can not connect to the url [" + url.toString() + "] Code: " + resCode);
				}
				Thread.sleep(200);
			}

			redirectedCount++;
		}
	}

	public void close() throws IOException {
		if (_httpStream != null) {
			_httpStream.close();
			_httpStream = null;
			// The temporary file is deleted only when a backup was written, and only while a
			// stream is still open; a second close skips it.
			if (!_backupFile.isEmpty()) {
				if (_backupAndRead) {
					File fileObj = new File(_backupFile);
					fileObj.delete();
				}
			}
		}
		if (_httpConn != null) {
			_httpConn.disconnect();
			_httpConn = null;
		}
	}

	public int read() throws IOException {
		// Reports end of stream when no 200 response opened a stream, or after close.
		if (_httpStream == null) return -1;
		return _httpStream.read();
	}

	public int read(byte[] b) throws IOException {
		if (_httpStream == null) return -1;
		return _httpStream.read(b);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (_httpStream == null) return -1;
		return _httpStream.read(b, off, len);
	}

	public String toString() {
		// The backup path is empty when no temporary file was used.
		return "HTTPInputStream / " + ((_httpConn == null) ? "N/A" : _httpConn.toString()) + " / " + _backupFile;
	}
}
