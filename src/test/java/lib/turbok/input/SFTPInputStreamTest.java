package lib.turbok.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Base64;
import java.util.List;

import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.turbok.util.DataFileManager;

// Talks to an Apache MINA SSHD server, started on 127.0.0.1 for this class with the old
// algorithms that j2ssh speaks, and stopped after it.
public class SFTPInputStreamTest {

	@TempDir
	static Path _dir;
	static SshServer _server;
	static KeyPair _userKey;

	@BeforeAll
	static void startServer() throws Exception {
		Path home = Files.createDirectories(_dir.resolve("home/.ssh"));
		Path root = Files.createDirectories(_dir.resolve("root"));
		Path temp = Files.createDirectories(_dir.resolve("temp"));
		Files.writeString(root.resolve("data.txt"), "remote data");
		DataFileManager.setTemporaryPath(temp.toString());

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		_userKey = generator.generateKeyPair();

		_server = SshServer.setUpDefaultServer();
		_server.setHost("127.0.0.1");
		_server.setPort(0);
		SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider(_dir.resolve("host.ser"));
		hostKeys.setAlgorithm("RSA");
		_server.setKeyPairProvider(hostKeys);
		_server.setKeyExchangeFactories(List.of(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg1)));
		_server.setCipherFactories(List.of(BuiltinCiphers.tripledescbc, BuiltinCiphers.blowfishcbc));
		_server.setMacFactories(List.of(BuiltinMacs.hmacsha1));
		_server.setSignatureFactories(List.of(BuiltinSignatures.rsa));
		_server.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
		_server.setPublickeyAuthenticator((user, key, session) -> "tester".equals(user) && key.equals(_userKey.getPublic()));
		_server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		_server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		_server.start();

		// j2ssh checks the host key against ${user.home}/.ssh/known_hosts
		PublicKey hostKey = hostKeys.loadKeys(null).iterator().next().getPublic();
		Files.writeString(home.resolve("known_hosts"), "127.0.0.1 " + PublicKeyEntry.toString(hostKey) + "\n");
		System.setProperty("user.home", _dir.resolve("home").toString());
	}

	@AfterAll
	static void stopServer() throws Exception {
		_server.stop(true);
	}

	/** The user's key as a PEM "RSA PRIVATE KEY": the PKCS#1 part inside Java's PKCS#8 encoding. */
	static byte[] pemPrivateKey() {
		byte[] der = _userKey.getPrivate().getEncoded();
		int pos = skipHeader(der, 0);          // PrivateKeyInfo SEQUENCE
		pos = skipHeader(der, pos) + der[pos + 1]; // version INTEGER
		pos = skipHeader(der, pos) + der[pos + 1]; // algorithm SEQUENCE
		pos = skipHeader(der, pos);            // OCTET STRING holding RSAPrivateKey
		byte[] pkcs1 = java.util.Arrays.copyOfRange(der, pos, der.length);
		String pem = "-----BEGIN RSA PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(pkcs1)
				+ "\n-----END RSA PRIVATE KEY-----\n";
		return pem.getBytes(StandardCharsets.US_ASCII);
	}

	static int skipHeader(byte[] der, int pos) {
		int len = der[pos + 1] & 0xff;
		return pos + 2 + (len > 0x80 ? len - 0x80 : 0);
	}

	static String read(InputStream in) throws Exception {
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return text;
	}

	@Test
	public void downloadWithAPassword() throws Exception {
		int port = _server.getPort();
		assertEquals("remote data", read(new SFTPInputStream("127.0.0.1", "tester", "secret", "/data.txt", port)));
		assertEquals(0, _dir.resolve("temp").toFile().list().length);
		assertThrows(Exception.class, () -> new SFTPInputStream("127.0.0.1", "tester", "wrong", "/data.txt", port));
		assertThrows(Exception.class, () -> new SFTPInputStream("127.0.0.1", "tester", "secret", "/missing.txt", port));
		assertNoSessionLeft();
	}

	/** A failed login or download ends its session. */
	static void assertNoSessionLeft() throws Exception {
		for (int i = 0; i < 50 && !_server.getActiveSessions().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(0, _server.getActiveSessions().size());
	}

	@Test
	public void downloadWithAPrivateKey() throws Exception {
		SFTPInputStream in = new SFTPInputStream("127.0.0.1", "tester", pemPrivateKey(), "", "/data.txt", _server.getPort());
		assertEquals("remote data", read(in));
		assertFalse(in.read() != -1);
		assertThrows(Exception.class, () -> new SFTPInputStream("127.0.0.1", "nobody", pemPrivateKey(), "", "/data.txt", _server.getPort()));
		assertNoSessionLeft();
	}
}
