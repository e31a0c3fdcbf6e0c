package lib.turbok.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.turbok.common.ValueType;
import lib.turbok.data.Columns;

public class ArchiveTest {

	static Columns columns() {
		Columns cols = new Columns();
		cols.addColumn("I", ValueType.Integer);
		cols.addColumn("T", ValueType.Text);
		cols.addColumn("D", ValueType.DateTime);
		cols.addColumn("Q\"&<", ValueType.Text);
		return cols;
	}

	@Test
	public void binaryArchiveThroughAFile(@TempDir Path dir) throws Exception {
		File file = dir.resolve("a.bin").toFile();
		Date date = new Date(1397566923000L);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("s", "text");
		map.put("n", null);
		map.put("l", 7L);
		Archive out = new Archive(file, Archive.Mode.Store);
		out.write((short) 3).write(-5).write(1L << 40).write(true).write(1.5f).write(2.25).write((byte) 9);
		out.write("한글 text").write(date).write((Date) null).write(columns()).write(map);
		out.writeObject(date).writeObject(null).writeObject(columns());
		out.close();

		Archive in = new Archive(file, Archive.Mode.Load);
		assertEquals(3, in.readShort());
		assertEquals(-5, in.readInt());
		assertEquals(1L << 40, in.readLong());
		assertEquals(true, in.readBoolean());
		assertEquals(1.5f, in.readFloat());
		assertEquals(2.25, in.readDouble());
		assertEquals(9, in.readByte());
		assertEquals("한글 text", in.readString());
		assertEquals(date, in.readDate());
		assertNull(in.readDate());
		assertEquals(columns(), in.readColumns());
		Map<String, Object> back = new HashMap<String, Object>();
		in.readMap(back);
		assertEquals(map, back);
		assertEquals(date, in.readObject());
		assertNull(in.readObject());
		assertEquals(columns(), in.readObject());
		in.close();
	}

	@Test
	public void streamsThatHandOutFewBytesAtATime() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new Archive(bytes).write(258).write("long text").close();
		Archive in = new Archive(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		});
		assertEquals(258, in.readInt());
		assertEquals("long text", in.readString());
		assertThrows(EOFException.class, in::readLong);
	}

	@Test
	public void columnsAsXml(@TempDir Path dir) throws Exception {
		String file = dir.resolve("c.xml").toString();
		XMLArchive out = new XMLArchive(file, false);
		out.write("<tabularData version=\"1.0\">\n");
		columns().save(out, "\t");
		out.write("</tabularData>\n");
		out.close();

		XMLArchive in = new XMLArchive(file, true);
		Columns loaded = new Columns();
		ArchiveElement elem;
		while ((elem = in.readElement()) != null) {
			if (elem.getTagPath().endsWith("/tabularData/columns")) {
				loaded.load(in);
			}
		}
		in.close();
		assertEquals(columns(), loaded);
		assertEquals(columns(), Columns.fromFile(file));
		Set<Columns> set = new HashSet<Columns>();
		set.add(columns());
		assertTrue(set.contains(loaded));
	}
}
