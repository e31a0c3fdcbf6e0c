package lib.turbok.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import lib.turbok.util.DataFileManager;
import lib.turbok.util.DynamicParam;

// Talks to the JDK's HTTP server, started on 127.0.0.1 for this class and stopped after it.
public class HTTPInputStreamTest {

	@TempDir
	static Path _dir;
	static HttpServer _server;
	static String _base;

	static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	@BeforeAll
	static void startServer() throws Exception {
		DataFileManager.setTemporaryPath(_dir.toString());
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/echo", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Token") + " " + body);
		});
		_server.createContext("/big", ex -> reply(ex, 200, "x".repeat(200000)));
		_server.createContext("/missing", ex -> reply(ex, 404, "gone"));
		_server.start();
		_base = "http://127.0.0.1:" + _server.getAddress().getPort();
	}

	@AfterAll
	static void stopServer() {
		_server.stop(0);
	}

	static String read(InputStream in) throws Exception {
		byte[] all = in.readAllBytes();
		in.close();
		return new String(all, StandardCharsets.UTF_8);
	}

	@Test
	public void getAndPost() throws Exception {
		assertEquals("GET null ", read(new HTTPInputStream(_base + "/echo")));
		assertEquals("POST null <a/>", read(new HTTPInputStream(_base + "/echo", 5, 5, "POST", "<a/>")));
		DynamicParam header = new DynamicParam();
		header.putValue("X-Token", "t1");
		assertEquals("POST t1 body", read(new HTTPInputStream(_base + "/echo", 5, 5, "POST", false, "body", header, null)));
	}

	@Test
	public void tempFileMode() throws Exception {
		InputStream in = new HTTPInputStream(_base + "/big", 5, 5, "GET", true, "", null, null);
		File[] temp = _dir.toFile().listFiles((d, name) -> name.endsWith(".dmap"));
		assertEquals(1, temp.length);
		assertEquals(200000, temp[0].length());
		assertEquals("x".repeat(200000), read(in));
		assertTrue(!temp[0].exists());
	}

	@Test
	public void errorCodes() throws Exception {
		assertEquals("", read(new HTTPInputStream(_base + "/missing", 5, 5, "GET", false, "", null, "500,x,404")));
		assertThrows(MalformedURLException.class, () -> new HTTPInputStream(_base + "/missing"));
	}
}
