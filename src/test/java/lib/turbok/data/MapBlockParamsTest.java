package lib.turbok.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.turbok.common.ValueType;
import lib.turbok.util.DataFileManager;

// Runs in a JVM of its own (surefire reuseForks=false): the block settings take effect only
// before the first table is mapped.
public class MapBlockParamsTest {

	@Test
	public void tableLargerThanTheBlocksReadsBackExactly(@TempDir Path dir) throws Exception {
		EngineParams.setMapBlockParams(16, 64);
		assertEquals(1 << 16, EngineParams.C.MAPBLOCK_SIZE);
		DataFileManager.setTemporaryPath(dir.toString());
		Columns cols = new Columns();
		cols.addColumn("I", ValueType.Integer);
		cols.addColumn("T", ValueType.Text);
		FileMapStore store = TabularDataCreator.newTabularData(cols, 0);
		int rows = 300000; // 4.8 MB of cells: more than 64 blocks of 64 kB
		for (int r = 0; r < rows; r++) {
			store.setCell(0, r, (long) r * 3);
			store.setCell(1, r, "v" + r);
		}
		for (int r = 0; r < rows; r++) {
			assertEquals((long) r * 3, store.getCell(0, r));
			assertEquals("v" + r, store.getCell(1, r));
		}
		store.clearAndDelete(true);
	}
}
