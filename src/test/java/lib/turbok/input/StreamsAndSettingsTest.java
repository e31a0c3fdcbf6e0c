package lib.turbok.input;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.turbok.archive.ArchiveElement;
import lib.turbok.archive.XMLArchive;
import lib.turbok.util.DynamicParam;
import lib.turbok.util.DynamicParamSerializer;
import lib.turbok.util.JsonExtractor;
import lib.turbok.util.PropertiesEx;
import lib.turbok.util.TextFileLineReader;

public class StreamsAndSettingsTest {

	static String readAll(InputStream in, int chunk) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[chunk + 3];
		int n;
		while ((n = (chunk == 1 ? single(in, buf) : in.read(buf, 3, chunk))) != -1) {
			out.write(buf, chunk == 1 ? 0 : 3, n);
		}
		in.close();
		return out.toString(StandardCharsets.UTF_8);
	}

	static int single(InputStream in, byte[] buf) throws Exception {
		int b = in.read();
		buf[0] = (byte) b;
		return b == -1 ? -1 : 1;
	}

	@Test
	public void rootWrapFakerAtEveryReadSize() throws Exception {
		for (int chunk : new int[] { 1, 2, 8, 4096 }) {
			InputStream in = new RootWrapFaker(new ByteArrayInputStream("<a/><b/>".getBytes()), "root");
			assertEquals("<root>\n<a/><b/></root>\n", readAll(in, chunk), "read size " + chunk);
		}
	}

	@Test
	public void fileZipAndStringStreams(@TempDir Path dir) throws Exception {
		Path text = dir.resolve("t.txt");
		Files.writeString(text, "héllo");
		assertEquals("héllo", readAll(new TextFileInputStream(text.toString()), 2));
		assertEquals("héllo", readAll(new StringInputStream("héllo"), 4096));

		Path zip = dir.resolve("z.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip.toFile()));
		for (String name : new String[] { "one.txt", "two.txt" }) {
			zos.putNextEntry(new ZipEntry(name));
			zos.write(name.getBytes());
		}
		zos.close();
		assertEquals("two.txt", readAll(new UnzipInputStream(zip.toString(), "TWO.txt"), 4096));
		assertEquals("one.txt", readAll(new UnzipInputStream(zip.toString(), "?"), 1));
		assertEquals("", readAll(new UnzipInputStream(zip.toString(), "none.txt"), 4096));
	}

	@Test
	public void lineReaderOnPlainAndGzipFiles(@TempDir Path dir) throws Exception {
		String text = "a\tb\t\n\nc\n";
		Path plain = dir.resolve("l.txt");
		Files.writeString(plain, text);
		Path gz = dir.resolve("l.txt.GZ");
		GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz.toFile()));
		out.write(text.getBytes());
		out.close();
		for (Path file : new Path[] { plain, gz }) {
			TextFileLineReader reader = new TextFileLineReader(file.toFile(), "UTF-8");
			assertArrayEquals(new String[] { "a", "b", "" }, reader.getNextLine('\t'));
			assertArrayEquals(new String[] { "" }, reader.getNextLine('\t'));
			assertEquals("c", reader.getNextLine());
			assertNull(reader.getNextLine());
			reader.close();
		}
	}

	@Test
	public void settingsFiles(@TempDir Path dir) throws Exception {
		PropertiesEx props = new PropertiesEx();
		props.setProp("name", "value");
		props.setProp("count", 7);
		props.setProp("on", true);
		props.setProp("rate", 1.5);
		props.setProp("area", new java.awt.Rectangle(1, 2, 3, 4));
		String file = dir.resolve("p.properties").toString();
		props.save("title", file);
		PropertiesEx loaded = new PropertiesEx();
		loaded.load(file);
		assertEquals("value", loaded.getStringProp("name", ""));
		assertEquals(7, loaded.getIntegerProp("count", 0));
		assertEquals(true, loaded.getBoolProp("on", false));
		assertEquals(1.5, loaded.getRealProp("rate", 0));
		assertEquals(new java.awt.Rectangle(1, 2, 3, 4), loaded.getRectProp("area"));
		assertEquals(9, loaded.getIntegerProp("missing", 9));

		Map<String, Object> map = JsonExtractor.extractMap("{\"a\":1,\"b\":{\"c\":[1,2]}}");
		assertEquals(1, map.get("a"));
		assertEquals(Map.of("c", List.of(1, 2)), map.get("b"));

		DynamicParam params = new DynamicParam();
		params.putValue("k", "v");
		params.putValue("n", 5);
		params.putValue("none", null);
		String xml = dir.resolve("d.xml").toString();
		XMLArchive ar = new XMLArchive(xml, false);
		new DynamicParamSerializer(params).save(ar, "");
		ar.close();
		DynamicParam back = new DynamicParam();
		ar = new XMLArchive(xml, true);
		ArchiveElement elem = ar.readElement();
		assertEquals("params", elem.getTagName());
		new DynamicParamSerializer(back).load(ar);
		ar.close();
		assertEquals("v", back.getValue("k"));
		assertEquals("5", back.getValue("n"));
		assertNull(back.getValue("none"));

		StringBuilder sb = new StringBuilder();
		new DynamicParamSerializer(params).toJson("p", sb);
		assertEquals(",\"p/k\":\"v\"", sb.toString());
		params.putValue("q\"", "a \"b\" \\ c\nd");
		sb.setLength(0);
		new DynamicParamSerializer(params).toJson("p", sb);
		assertEquals("a \"b\" \\ c\nd", new ObjectMapper().readTree("{" + sb.substring(1) + "}").get("p/q\"").asText());
	}
}
