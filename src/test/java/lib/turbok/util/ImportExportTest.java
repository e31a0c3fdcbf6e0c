/*
 * Tests TabularDataTool and TabularDataWriter as they move tabular data between delimited text and
 * a FileMapStore, and out to delimited text, JSON, XML and the console. Column types are inferred
 * from a file, stores are built from plain, gzipped and ISO-8859-1 input, and the sample table's
 * awkward text checks escaping in each format. All files live in one per-class temporary folder,
 * which is set as DataFileManager's temporary path before any test runs.
 */
package lib.turbok.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import lib.turbok.common.ValueType;
import lib.turbok.data.Columns;
import lib.turbok.data.FileMapStore;
import lib.turbok.data.MemoryTabularData;

public class ImportExportTest {

	/**
	 * Static so that the BeforeAll method can use it before any test runs.
	 */
	@TempDir
	static Path _dir;

	@BeforeAll
	static void setTemporaryPath() {
		DataFileManager.setTemporaryPath(_dir.toString());
	}

	/**
	 * Writes text in the given encoding, gzipping it when the name ends in ".gz", and returns the
	 * file's path.
	 */
	static String file(String name, String text, String encoding) throws Exception {
		File file = _dir.resolve(name).toFile();
		java.io.OutputStream out = new FileOutputStream(file);
		if (name.endsWith(".gz")) {
			out = new GZIPOutputStream(out);
		}
		out.write(text.getBytes(encoding));
		out.close();
		return file.getPath();
	}

	static MemoryTabularData sample() throws Exception {
		Columns cols = new Columns();
		cols.addColumn("I", ValueType.Integer);
		cols.addColumn("R", ValueType.Real);
		cols.addColumn("T", ValueType.Text);
		cols.addColumn("D", ValueType.DateTime);
		MemoryTabularData data = new MemoryTabularData(cols, 2);
		data.setCell(0, 0, 1L);
		data.setCell(1, 0, 2.5);
		data.setCell(2, 0, "has \"quote\" and \\ <b>&");
		data.setCell(3, 0, UsefulTool.ConvertStringToDate("2014-04-15 13:02:03"));
		data.setCell(0, 1, 2L);
		data.setCell(1, 1, 3.0);
		return data;
	}

	@Test
	public void importDelimitedText() throws Exception {
		// The input has a quoted field containing a comma, a blank line and a trailing empty D
		// value; the test expects the blank line to be skipped, giving 2 rows, and the empty value
		// to be null.
		String text = "I,R,T,D\n1,2.5,\"a,b\",x\n\n3,4,c,\n";
		String plain = file("in.csv", text, "UTF-8");
		// Column D holds "x" and an empty value, so only its name is checked, not its type.
		Columns cols = TabularDataTool.analyzeColumn(plain, ",", true, true, "UTF-8");
		assertEquals(ValueType.Integer, cols.getColumnType(0));
		assertEquals(ValueType.Real, cols.getColumnType(1));
		assertEquals(ValueType.Text, cols.getColumnType(2));
		assertEquals("D", cols.getColumnName(3));

		// The same text is given gzipped here, and each store file gets a unique name in the
		// temporary folder.
		FileMapStore store = TabularDataTool.makeDataStoreFromFile(file("in.csv.gz", text, "UTF-8"), ",", true, true, cols,
				DataFileManager.generateUniqueFile("_in", "dmap", true), DataFileManager.generateUniqueFile("_in", "dmap", true), null);
		assertEquals(2, store.getRowSize());
		assertEquals(1L, store.getCell(0, 0));
		assertEquals(2.5, store.getCell(1, 0));
		assertEquals("a,b", store.getCell(2, 0));
		assertNull(store.getCell(3, 1));
		store.clearAndDelete(true);

		// "é" is written as a single ISO-8859-1 byte, so it reads back correctly only if the given
		// encoding is used.
		String latin = file("latin.csv", "NAME\ncafé\n", "ISO-8859-1");
		FileMapStore auto = TabularDataTool.makeDataStoreFromFileAuto(latin, ",", true, false,
				DataFileManager.generateUniqueFile("_in", "dmap", true), DataFileManager.generateUniqueFile("_in", "dmap", true), null, "ISO-8859-1");
		assertEquals("café", auto.getCell(0, 0));
		auto.clearAndDelete(true);
	}

	@Test
	public void exportDelimitedText() throws Exception {
		String path = _dir.resolve("out.txt.gz").toString();
		// Because the path ends in ".gz", the output is expected to be gzipped, which is why the
		// test reads it through GZIPInputStream.
		new TabularDataWriter(";", true, true).writeToFile(sample(), path, false, "UTF-8", null);
		String text = new String(new GZIPInputStream(Files.newInputStream(Path.of(path))).readAllBytes(), StandardCharsets.UTF_8);
		// Every value, including each header, is quoted, and inner quotes are not doubled; 3.0 is
		// written as "3", and null cells leave nothing between the separators.
		assertEquals("\"I\";\"R\";\"T\";\"D\"\n\"1\";\"2.5\";\"has \"quote\" and \\ <b>&\";\"2014-04-15 13:02:03\"\n\"2\";\"3\";;\n", text);
	}

	@Test
	public void exportJsonAndXml() throws Exception {
		MemoryTabularData data = sample();
		// A column name with a quote and a backslash checks that names are escaped in JSON too.
		data.setColumnName(1, "R \"\\");
		List<Long> cols = new ArrayList<Long>(List.of(0L, 1L, 2L, 3L));
		StringWriter all = new StringWriter();
		TabularDataTool.writeToJSON(data, all, "rows", cols, "  ");
		// With a name, writeToJSON writes a "rows" member without outer braces, so braces are
		// added before parsing.
		JsonNode rows = new ObjectMapper().readTree("{" + all + "}").get("rows");
		assertEquals(2, rows.size());
		assertEquals("has \"quote\" and \\ <b>&", rows.get(0).get("T").asText());
		// The date is written only to the minute, so the seconds of 13:02:03 are dropped.
		assertEquals("2014-04-15 13:02", rows.get(0).get("D").asText());
		assertEquals("3", rows.get(1).get("R \"\\").asText());

		StringWriter one = new StringWriter();
		// Writing the single row 1 gives one object, and its null text cell comes out as an empty
		// string.
		TabularDataTool.writeToJSON(data, one, 1, cols, "", false);
		assertEquals("", new ObjectMapper().readTree(one.toString()).get("T").asText());

		JsonNode meta = new ObjectMapper().readTree("{" + TabularDataTool.genMetaAsJson(data, true) + "}");
		assertEquals(4, meta.get("columnCount").asInt());
		assertEquals("DateTime", meta.get("columns").get(3).get("type").asText());
		assertEquals("R \"\\", meta.get("columns").get(1).get("name").asText());
		assertEquals(0, meta.get("beginIndex").asInt());
		assertEquals(2.5, meta.get("records").get(0).get(1).asDouble());
		// Asking for rows 1 to 5 of a 2-row table yields only row 1, and beginIndex reports 1.
		JsonNode tail = new ObjectMapper().readTree("{" + TabularDataTool.genRecordsAsJson(data, 1, 5) + "}");
		assertEquals(1, tail.get("beginIndex").asInt());
		assertEquals(1, tail.get("records").size());

		StringWriter xml = new StringWriter();
		// Only columns 0 and 2 are written; each nesting level adds two spaces, angle brackets and
		// the ampersand are escaped while quotes are not, and null becomes an empty element.
		TabularDataTool.writeToXML(data, xml, "rows", List.of(0L, 2L), "  ");
		assertEquals("  <rows>\n    <row>\n      <I>1</I>\n      <T>has \"quote\" and \\ &lt;b&gt;&amp;</T>\n    </row>\n"
				+ "    <row>\n      <I>2</I>\n      <T></T>\n    </row>\n  </rows>\n", xml.toString());
		// Parsing the output confirms that it is well-formed XML with both rows.
		assertTrue(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8))).getElementsByTagName("row").getLength() == 2);
	}

	@Test
	public void printData() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			TabularDataTool.printData(sample(), 1, 5);
		} finally {
			System.setOut(old);
		}
		// Expected output is row 1 with its index first and tab-separated values, where nulls
		// print as "$null$" and the real 3.0 prints as "3.0", unlike the delimited export's "3".
		assertEquals("1\t2\t3.0\t$null$\t$null$", buf.toString().trim());
	}
}
