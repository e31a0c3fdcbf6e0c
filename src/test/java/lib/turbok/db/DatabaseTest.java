package lib.turbok.db;

import static lib.turbok.util.UtilitiesTest.isOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lib.turbok.common.ValueType;
import lib.turbok.data.Columns;
import lib.turbok.data.FileMapStore;
import lib.turbok.expr.ExprParser;
import lib.turbok.util.DataFileManager;
import lib.turbok.util.TabularDataTool;

// Starts a MariaDB server of its own (Debian's mariadb-server, which .ci/run installs) in a
// temporary folder, on 127.0.0.1 only, and stops it after the class. Must run as root, which
// reaches the new server's root account through its socket.
public class DatabaseTest {

	static final String DRIVER = "com.mysql.cj.jdbc.Driver";
	static Path _dir;
	static Process _server;
	static String _url;

	static void run(String... command) throws Exception {
		Process proc = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(proc.getInputStream().readAllBytes());
		assertEquals(0, proc.waitFor(), out);
	}

	@BeforeAll
	static void startServer() throws Exception {
		_dir = Files.createTempDirectory("mariadb", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwxr-xr-x")));
		DataFileManager.setTemporaryPath(_dir.toString());
		String data = _dir.resolve("data").toString();
		String socket = _dir.resolve("data/mysql.sock").toString();
		run("mariadb-install-db", "--user=mysql", "--datadir=" + data, "--skip-test-db");
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		_server = new ProcessBuilder("mariadbd", "--no-defaults", "--user=mysql", "--datadir=" + data, "--bind-address=127.0.0.1",
				"--port=" + port, "--socket=" + socket, "--pid-file=" + _dir.resolve("data/mysql.pid"))
				.redirectErrorStream(true).redirectOutput(_dir.resolve("server.log").toFile()).start();
		for (int i = 0; !new File(socket).exists(); i++) {
			assertTrue(i < 600 && _server.isAlive(), "the server did not start: " + Files.readString(_dir.resolve("server.log")));
			Thread.sleep(100);
		}
		run("mariadb", "--socket=" + socket, "-e", "CREATE DATABASE turbok; CREATE USER 'tester'@'127.0.0.1' IDENTIFIED BY 'secret';"
				+ " GRANT ALL ON turbok.* TO 'tester'@'127.0.0.1';");
		_url = "jdbc:mysql://127.0.0.1:" + port + "/turbok";
		DriverManager.getConnection(_url, "tester", "secret").close();
	}

	@AfterAll
	static void stopServer() throws Exception {
		if (_server != null) {
			_server.destroy();
			_server.waitFor(60, TimeUnit.SECONDS);
		}
		try (var paths = Files.walk(_dir)) {
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	static DBConnection connect() throws Exception {
		return DBConnection.newInstance(DRIVER, _url, "tester", "secret");
	}

	@Test
	public void tablesExportImportAndStore() throws Exception {
		DBConnection conn = connect();
		assertTrue(conn.isMySQL());
		conn.executeCommand("CREATE TABLE items (id INT, name VARCHAR(20), price DOUBLE)");
		conn.executeCommand("INSERT INTO items VALUES (1, 'pen', 1.5), (2, NULL, 2.25)");
		Columns cols = conn.getTableColumns("items");
		assertEquals(3, cols.size());
		assertEquals("name", cols.getColumnName(1));
		assertEquals(ValueType.Text, cols.getColumnType(1));
		assertEquals(ValueType.Real, conn.getColumns("SELECT price FROM items").getColumnType(0));

		File folded = _dir.resolve("folded.txt").toFile();
		File raw = _dir.resolve("raw.txt").toFile();
		conn.exportToFile("SELECT * FROM items ORDER BY id", folded.getPath());
		conn.exportToFile("SELECT * FROM items ORDER BY id", raw.getPath(), false);
		assertEquals("id\tname\tprice\n1\tpen\t1.5\n2\t\t2.25\n", Files.readString(folded.toPath()));
		assertEquals(Files.readString(folded.toPath()), Files.readString(raw.toPath()));

		conn.executeCommand("CREATE TABLE copied (id INT, name VARCHAR(20), price DOUBLE)");
		conn.importFromFile(folded.getPath(), "copied", 1);
		FileMapStore store = TabularDataTool.makeDataStoreFromDB(conn.getConnection(), "SELECT id, name, price FROM copied ORDER BY id", true);
		assertEquals(2, store.getRowSize());
		assertEquals("pen", store.getCell(1, 0));
		assertEquals(2.25, store.getCell(2, 1));
		store.clearAndDelete(true);

		// the second row's subquery fails after the file was opened; the file is closed all the same
		File failed = _dir.resolve("failed.txt").toFile();
		assertThrows(SQLException.class, () -> conn.exportToFile("SELECT id, (SELECT id FROM items WHERE id <= o.id) FROM items o", failed.getPath()));
		assertTrue(failed.exists());
		assertFalse(isOpen(failed));
		conn.close();
		assertTrue(!conn.isConnected());
	}

	@Test
	public void existDbExpression() throws Exception {
		DBConnection conn = connect();
		conn.executeCommand("CREATE TABLE flags (code VARCHAR(5))");
		conn.executeCommand("INSERT INTO flags VALUES ('on')");
		conn.close();
		String args = ", '" + DRIVER + "', '" + _url + "', 'tester', 'secret')";
		assertEquals(1.0, new ExprParser("EXISTDB(\"SELECT 1 FROM flags WHERE code = 'on'\"" + args).evaluate().getValue());
		for (String query : List.of("SELECT 1 FROM flags WHERE code = 'off'", "SELECT 1 FROM nowhere")) {
			assertEquals(0.0, new ExprParser("EXISTDB(\"" + query + "\"" + args).evaluate().getValue());
		}
	}
}
