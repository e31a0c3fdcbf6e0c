package lib.turbok.data;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.turbok.common.ValueType;
import lib.turbok.util.DataFileManager;

// Runs in a JVM of its own (surefire reuseForks=false), so the mapping list starts empty and the
// next mapping takes the slot that the closed indexer left.
public class RowIndexerCloseTest {

	@Test
	public void secondCloseLeavesAnotherMappingRegistered(@TempDir Path dir) throws Exception {
		DataFileManager.setTemporaryPath(dir.toString());
		Columns cols = new Columns();
		cols.addColumn("N", ValueType.Integer);
		RowIndexer indexer = (RowIndexer) RowIndexerManager.newIndexer(new MemoryTabularData(cols, 4));
		indexer.close();
		MappedBlockElem other = MappedBlockHelper.newInstance(1024);
		indexer.close();
		indexer.closeAndDelete();
		MappedBlockElem next = MappedBlockHelper.newInstance(1024);
		assertNotEquals(other.getID(), next.getID());
		other.close();
		next.close();
	}
}
