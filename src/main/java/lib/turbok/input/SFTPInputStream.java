/*
 * Downloads one remote file over SFTP to a unique local temporary file, then serves reads from
 * that local copy. Each constructor connects with a 60-second socket timeout and authenticates
 * either by password or by a private key with passphrase. It then calls createStream and
 * disconnects the SSH session before returning, so no network link stays open while reading. On
 * any failure, close ends the session and deletes the temporary file before the exception is
 * rethrown. After normal reading, close also deletes the local copy.
 */
package lib.turbok.input;

import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.authentication.PublicKeyAuthenticationClient;

import com.sshtools.j2ssh.transport.publickey.SshPrivateKeyFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import lib.turbok.util.DataFileManager;

/**
 * SFTPを使ってストリームを取得するクラス
 */
public class SFTPInputStream extends InputStream {

	private SshClient _sshClient = null;
	private SftpClient _sftpClient = null;
	private TextFileInputStream _fileStream = null;
	private String _localFilePath = null;

	public SFTPInputStream(String server, String userID, String passWord, String remoteFilePath) throws Exception {

		// Uses the default SSH port 22.
		this(server, userID, passWord, remoteFilePath, 22);
	}

	public SFTPInputStream(String server, String userID, String passWord, String remoteFilePath, int portNum) throws Exception {

		// connect
		_sshClient = new SshClient();

		// 60 * 1000 ms is a 60-second socket timeout.
		_sshClient.setSocketTimeout(60 * 1000);
		try {
			_sshClient.connect(server, portNum);

			// login
			PasswordAuthenticationClient auth = new PasswordAuthenticationClient();
			auth.setUsername(userID);
			auth.setPassword(passWord);

			int result = _sshClient.authenticate(auth);
			// Any state other than COMPLETE counts as a failed login.
			if (result != AuthenticationProtocolState.COMPLETE) {

				throw new Exception("Failed: login to " + userID + "@" + server + ":" + portNum);
			}

			createStream(remoteFilePath);
		} catch (Exception xe) {
			// A failed login or download ends the session and drops the local copy.
			close();
			throw xe;
		}

		// disconnect
		_sshClient.disconnect();
		// Reached only after the file is copied locally, so reads need no session.
		_sshClient = null;
	}

	public SFTPInputStream(String server, String userID, byte[] privateKey, String keyPassPhrase, String remoteFilePath) throws Exception {

		this(server, userID, privateKey, keyPassPhrase, remoteFilePath, 22);
	}

	public SFTPInputStream(String server, String userID, byte[] privateKey, String keyPassPhrase, String remoteFilePath, int portNum) throws Exception {

		// connect
		_sshClient = new SshClient();

		_sshClient.setSocketTimeout(60 * 1000);
		try {
			_sshClient.connect(server, portNum);

			// login
			PublicKeyAuthenticationClient publicKeyAuth = new PublicKeyAuthenticationClient();

			publicKeyAuth.setUsername(userID);

			// The key bytes are parsed and then decrypted with keyPassPhrase before
			// authentication.
			SshPrivateKeyFile file = SshPrivateKeyFile.parse(privateKey);

			publicKeyAuth.setKey(file.toPrivateKey(keyPassPhrase));

			int result = _sshClient.authenticate(publicKeyAuth);

			if (result != AuthenticationProtocolState.COMPLETE) {

				throw new Exception("Authentication Error.  Invalid username or password.");
			}

			createStream(remoteFilePath);
		} catch (Exception xe) {
			// A failed login or download ends the session and drops the local copy.
			close();
			throw xe;
		}

		// disconnect
		_sshClient.disconnect();
		_sshClient = null;
	}

	public void close() throws IOException {

		if (_fileStream != null) {
			_fileStream.close();
		}
		_fileStream = null;

		_sftpClient = null;

		if (_sshClient != null) {
			_sshClient.disconnect();
		}
		_sshClient = null;

		// Runs whenever a local path was generated, so a file left by a failed download is removed
		// too.
		if (_localFilePath != null && !_localFilePath.isEmpty()) {
			File localFile = new File(_localFilePath);
			localFile.delete();
		}
	}

	/**
	 * Needs an authenticated _sshClient. The local path is set before get, so close can remove it
	 * even when get fails.
	 */
	private void createStream(String remoteFilePath) throws Exception {

		_sftpClient = _sshClient.openSftpClient();

		_localFilePath = DataFileManager.generateUniqueFile("_sftp", "tmp", true);

		_sftpClient.get(remoteFilePath, _localFilePath);

		// The local file is opened only after get has returned.
		_fileStream = new TextFileInputStream(_localFilePath);

		_sftpClient = null;
	}

	public int read() throws IOException {
		// Returns -1 when nothing was downloaded, or after close.
		if (_fileStream == null) return -1;
		return _fileStream.read();
	}

	public int read(byte[] b) throws IOException {
		if (_fileStream == null) return -1;
		return _fileStream.read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (_fileStream == null) return -1;
		return _fileStream.read(b, off, len);
	}
}
