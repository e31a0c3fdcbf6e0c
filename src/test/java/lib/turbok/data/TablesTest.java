package lib.turbok.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.turbok.common.ValueType;
import lib.turbok.util.DataFileManager;

public class TablesTest {

	@TempDir
	static Path _dir;

	static final Date DATE = new Date(1397566923000L);

	@BeforeAll
	static void setTemporaryPath() {
		DataFileManager.setTemporaryPath(_dir.toString());
	}

	static Columns columns() {
		Columns cols = new Columns();
		cols.addColumn("I", ValueType.Integer);
		cols.addColumn("R", ValueType.Real);
		cols.addColumn("T", ValueType.Text);
		cols.addColumn("D", ValueType.DateTime);
		return cols;
	}

	static void fill(lib.turbok.common.ITabularData data, int rows) throws Exception {
		for (int r = 0; r < rows; r++) {
			data.setCell(0, r, (long) r);
			data.setCell(1, r, r + 0.5);
			data.setCell(2, r, r == 1 ? null : "t" + r);
			data.setCell(3, r, new Date(DATE.getTime() + r * 1000L));
		}
	}

	static void assertRow(lib.turbok.common.ITabularData data, long row, int r) throws Exception {
		assertEquals((long) r, data.getCell(0, row));
		assertEquals(r + 0.5, data.getCell(1, row));
		assertEquals(r == 1 ? null : "t" + r, data.getCell(2, row));
		assertEquals(new Date(DATE.getTime() + r * 1000L), data.getCell(3, row));
	}

	@Test
	public void fileMappedTypedTable() throws Exception {
		FileMapStore store = TabularDataCreator.newTabularData(columns(), 0);
		fill(store, 3);
		assertEquals(3, store.getRowSize());
		for (int r = 0; r < 3; r++) {
			assertRow(store, r, r);
		}
		assertTrue(store.isNull(2, 1));
		store.setCell(1, 2, null);
		assertNull(store.getCell(1, 2));
		store.changeColumnType(2, ValueType.Unknown, true);
		assertEquals(ValueType.Unknown, store.getColumnType(2));
		assertNull(store.getCell(2, 0));
		File data = new File(store.getDataFilePath());
		assertTrue(data.exists());
		assertTrue(Files.readString(Path.of("/proc/self/maps")).contains(data.getPath()));
		store.clearAndDelete(true);
		assertFalse(data.exists());
		// the mapping is released on close, not left to the garbage collector
		assertFalse(Files.readString(Path.of("/proc/self/maps")).contains(data.getPath()));
	}

	@Test
	public void storeAndRestore() throws Exception {
		FileMapStore store = TabularDataCreator.newTabularData(columns(), 0);
		fill(store, 4);
		String stored = _dir.resolve("kept.pmd").toString();
		store.store(stored);
		store.clearAndDelete(true);

		assertEquals(columns(), FileMapStore.extractColumns(stored));
		assertEquals(columns(), Columns.fromFile(stored));
		FileMapStore restored = FileMapStore.newInstance(stored);
		assertEquals(4, restored.getRowSize());
		for (int r = 0; r < 4; r++) {
			assertRow(restored, r, r);
		}
		String[] files = FileMapStore.extractDataFile(stored);
		assertEquals(restored.getDataFilePath(), files[0]);
		restored.close();

		MemoryTabularData mem = new MemoryTabularData(columns(), 2);
		fill(mem, 2);
		FileMapStore copy = FileMapStore.newInstance(mem, _dir.resolve("copy.data").toString(), _dir.resolve("copy.string").toString());
		assertRow(copy, 1, 1);
		copy.clearAndDelete(true);
	}

	@Test
	public void renameIntoAnotherFolder() throws Exception {
		FileMapStore store = new FileMapStore(columns(), _dir.resolve("r.data").toString(), _dir.resolve("r.string").toString());
		fill(store, 3);
		String stored = _dir.resolve("r.pmd").toString();
		store.store(stored, false);
		store.close();
		File other = _dir.resolve("other").toFile();
		other.mkdir();
		String renamed = new File(other, "r2.pmd").getPath();
		String[] files = FileMapStore.extractDataFile(stored);
		FileMapStore.renameDataFileTo(stored, renamed, files[0], files[1]);
		FileMapStore restored = FileMapStore.newInstance(renamed);
		assertEquals(3, restored.getRowSize());
		assertRow(restored, 2, 2);
		restored.close();
	}

	@Test
	public void appendableTables() throws Exception {
		String prefix = _dir.resolve("flex").toString();
		FlexibleFileMapStore flex = new FlexibleFileMapStore(columns(), prefix, 2, 2);
		for (int r = 0; r < 3; r++) {
			flex.addRecord(new Object[] { (long) r, r + 0.5, "t" + r, DATE }, false);
		}
		flex.addRecord(true);
		flex.addRecord(false);
		assertEquals(5, flex.getRowSize());
		assertEquals(2L, flex.getCell(0, 2));
		assertTrue(flex.getCell(0, 3) instanceof Long);
		assertNull(flex.getCell(0, 4));

		String stored = _dir.resolve("flex.pmd").toString();
		flex.store(stored, true);
		FlexibleFileMapStore restored = FlexibleFileMapStore.newInstance(stored);
		assertEquals(5, restored.getRowSize());
		assertEquals("t1", restored.getCell(2, 1));
		restored.close();

		// past storeLimit << recordLimitPower (8 rows) the oldest store rolls over
		for (int r = 5; r < 10; r++) {
			flex.addRecord(new Object[] { (long) r, null, null, null }, false);
		}
		flex.flush();
		assertEquals(2, flex.sizeOfStore());
		flex.clearAndDelete(true);

		FlexibleTabularData wide = new FlexibleTabularData("_wide", 2);
		wide.appendNewStore();
		wide.changeColumnType(3, ValueType.Text, true);
		wide.setCell(3, 0, "x");
		assertEquals(4, wide.getColumnSize());
		assertEquals("COL4", wide.getColumnName(3));
		assertEquals("x", wide.getCell(3, 0));
		wide.setCell(3, 5, "y");
		assertEquals(6, wide.getRowSize());
		wide.clear();

		// a store that cannot be created keeps the records buffered
		FlexibleFileMapStore lost = new FlexibleFileMapStore(columns(), _dir.resolve("missing/flex").toString(), 2, 2);
		lost.addRecord(new Object[] { 1L, null, "kept", null }, false);
		lost.flush();
		assertEquals(1, lost.getRowSize());
		assertEquals("kept", lost.getCell(2, 0));
	}

	@Test
	public void memoryTables() throws Exception {
		MemoryTabularData mem = new MemoryTabularData(columns(), 3);
		fill(mem, 3);
		assertRow(mem, 2, 2);

		InsertableMemTabularData ins = InsertableMemTabularData.newInstance(mem);
		ins.insertAt(1, new Object[] { 9L, null, "n", null });
		assertEquals(4, ins.getRowSize());
		assertEquals(9L, ins.getCell(0, 1));
		assertRow(ins, 2, 1);

		MemoryFileTabularData mf = new MemoryFileTabularData(columns(), 2);
		mf.setCell(0, 0, 1L);
		mf.setCell(0, 4, 5L);
		assertEquals(5, mf.getRowSize());
		assertEquals(5L, mf.getCell(0, 4));
		assertEquals(1L, mf.getCell(0, 0));
		mf.clear();
	}
}
