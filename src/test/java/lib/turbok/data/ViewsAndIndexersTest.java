package lib.turbok.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.turbok.common.ColumnFilters;
import lib.turbok.common.IIndexer;
import lib.turbok.common.ValueType;
import lib.turbok.util.DataFileManager;

public class ViewsAndIndexersTest {

	@TempDir
	static Path _dir;

	@BeforeAll
	static void setTemporaryPath() {
		DataFileManager.setTemporaryPath(_dir.toString());
	}

	static MemoryTabularData numbers(int rows) throws Exception {
		Columns cols = new Columns();
		cols.addColumn("N", ValueType.Integer);
		cols.addColumn("T", ValueType.Text);
		MemoryTabularData data = new MemoryTabularData(cols, rows);
		for (int r = 0; r < rows; r++) {
			data.setCell(0, r, (long) r);
			data.setCell(1, r, r % 2 == 0 ? "even" : "odd");
		}
		return data;
	}

	static long[] column(lib.turbok.common.ITabularData data) throws Exception {
		long[] values = new long[(int) data.getRowSize()];
		for (int r = 0; r < values.length; r++) {
			values[r] = (Long) data.getCell(0, r);
		}
		return values;
	}

	@Test
	public void filteringView() throws Exception {
		FilteringTabularData view = new FilteringTabularData(numbers(11));
		view.addColumnFilter(0, new ColumnFilters.RangeFilter<Long>(3L, 7L), false);
		assertArrayEquals(new long[] { 3, 4, 5, 6, 7 }, column(view));
		view.addColumnFilter(1, new ColumnFilters.NominalFilter<String>(new HashSet<String>(Arrays.asList("odd"))), false);
		assertArrayEquals(new long[] { 3, 5, 7 }, column(view));
		view.addColumnFilter(0, new ColumnFilters.RangeFilter<Long>(null, 2L), true);
		assertArrayEquals(new long[] { 1 }, column(view));
		view.clearFilter();
		assertEquals(11, view.getRowSize());
	}

	@Test
	public void rangeFilterBounds() {
		ColumnFilters.RangeFilter<Long> both = new ColumnFilters.RangeFilter<Long>(3L, 7L);
		assertTrue(both.isFiltered(3L) && both.isFiltered(7L));
		assertFalse(both.isFiltered(2L) || both.isFiltered(8L));
		ColumnFilters.RangeFilter<Long> max = new ColumnFilters.RangeFilter<Long>(null, 7L);
		assertTrue(max.isFiltered(2L));
		assertFalse(max.isFiltered(8L));
		ColumnFilters.RangeFilter<Long> min = new ColumnFilters.RangeFilter<Long>(3L, null);
		assertTrue(min.isFiltered(100L));
		assertFalse(min.isFiltered(2L));
	}

	@Test
	public void rowAndColumnViews() throws Exception {
		MemoryTabularData data = numbers(10);
		assertArrayEquals(new long[] { 8, 9 }, column(new RangedTabularData(data, 8, 5)));
		PartialSequenceStore part = new PartialSequenceStore(data, 2, 3);
		assertArrayEquals(new long[] { 2, 3, 4 }, column(part));

		ConstantAddedStore constant = new ConstantAddedStore(data);
		constant.addConstantColumn("C", "k");
		assertEquals(3, constant.getColumnSize());
		assertEquals("k", constant.getCell(2, 7));
		assertEquals("C", constant.getColumnName(2));
		assertEquals(2, constant.getColumnIndex("C"));

		SchemedTabularData schemed = new SchemedTabularData(data);
		schemed.addColumn("LABEL", 1);
		schemed.addColumn(0);
		assertEquals("odd", schemed.getCell(0, 3));
		assertEquals(3L, schemed.getCell(1, 3));
		assertEquals(ValueType.Integer, schemed.getColumnType(1));

		RowMemoryIndexer reverse = new RowMemoryIndexer(10, false);
		for (int r = 0; r < 5; r++) {
			reverse.swapIndex(r, 9 - r);
		}
		assertArrayEquals(new long[] { 9, 8, 7, 6, 5, 4, 3, 2, 1, 0 }, column(new RowOperatedStore(data, reverse)));
	}

	@Test
	public void tiledView() throws Exception {
		TiledTabularData tiled = new TiledTabularData(numbers(5));
		assertTrue(tiled.addVerticalTabularData(numbers(2)));
		assertArrayEquals(new long[] { 0, 1, 2, 3, 4, 0, 1 }, column(tiled));

		TiledTabularData side = new TiledTabularData(numbers(5));
		side.addHorizontalTabularData(numbers(2));
		assertEquals(4, side.getColumnSize());
		assertEquals(1L, side.getCell(2, 1));
		for (int r = 2; r < 5; r++) {
			assertNull(side.getCell(2, r));
			assertTrue(side.isNull(2, r));
		}
	}

	@Test
	public void rowIndexer() throws Exception {
		MemoryTabularData data = numbers(4);
		RowIndexer indexer = (RowIndexer) RowIndexerManager.newIndexer(data);
		indexer.swapIndex(0, 3);
		assertArrayEquals(new long[] { 3, 1, 2, 0 }, column(new RowOperatedStore(data, indexer)));
		indexer.setSortedIndex(new int[] { 0 });
		String stored = _dir.resolve("idx.pmd").toString();
		indexer.store(stored, true);
		indexer.closeAndDelete();

		RowIndexer restored = RowIndexer.newInstance(stored);
		assertEquals(4, restored.getRowSize());
		assertEquals(3, restored.getIndex(0));
		assertArrayEquals(new int[] { 0 }, restored.getSortedIndex());
		assertEquals(_dir.resolve("idx.pmd.data").toString(), RowIndexer.extractDataFile(stored));
		restored.initIndex();
		assertEquals(4, restored.getRowSize());
		assertEquals(0, restored.getIndex(0));
		restored.closeAndDelete();
		assertFalse(new File(stored).exists());
	}

	@Test
	public void indexerRegistration() throws Exception {
		MemoryTabularData data = numbers(3);
		IIndexer indexer = new RowMemoryIndexer(3, false);
		int[] sortCol = { 0, 1 };
		int[] order = { 1, -1 };
		assertEquals(",0-,1", RowIndexerManager.genKey(data, sortCol, order));
		assertFalse(RowIndexerManager.hasSortedIndexer(data, sortCol, order));
		RowIndexerManager.registerSortedIndex(indexer, data, sortCol, order);
		assertTrue(RowIndexerManager.hasSortedIndexer(data, sortCol, order));
		assertSame(indexer, RowIndexerManager.getSortedIndexer(data, sortCol, order));
		assertNull(RowIndexerManager.getSortedIndexer(data, sortCol, null));
		RowIndexerManager.onDataClosed(indexer);
		assertFalse(RowIndexerManager.hasSortedIndexer(data, sortCol, order));
	}
}
